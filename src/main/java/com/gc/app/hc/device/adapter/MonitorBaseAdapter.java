/*
 * Wraps one device type and model around a pluggable driver, and manages Bluetooth enabling,
 * discovery, connection retries and saving the chosen device. setDeviceType picks the model (saved
 * config, then the manager default, then the first supported model), and getDeviceDriver builds
 * and binds the driver lazily. startDetecting raises the request flag and calls
 * startScanOrConnect, which either opens the driver or starts a scan. Scan results and driver
 * status callbacks then lead back to openDriver, restartScanOrConnect or stopDetecting. All
 * progress and parsed data are posted as MSG_MONITOR messages to the handler and forwarded to an
 * optional MonitorListener, while a static daemon timer resets the Bluetooth helper after idle
 * periods.
 */
package com.gc.app.hc.device.adapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.gc.app.common.log.LogUtil;
import com.gc.app.hc.device.bluetooth.BTHelper;
import com.gc.app.hc.device.bluetooth.IBTDeviceDriver;
import com.gc.app.hc.device.bluetooth.IBleDeviceDriver;
import com.gc.app.hc.device.bluetooth.util.BluetoothScanDevice;
import com.gc.app.hc.device.bluetooth.util.BluetoothUtils;
import com.gc.app.hc.device.common.DeviceConfig;
import com.gc.app.hc.device.common.DeviceDriverManager;
import com.gc.app.hc.device.common.IByteReceivedEventHandler;
import com.gc.app.hc.device.common.IDataReceivedEventHandler;
import com.gc.app.hc.device.common.IDataStreamListener;
import com.gc.app.hc.device.common.IDeviceDriver;
import com.gc.app.hc.device.common.IDeviceStatusListener;
import com.gc.app.hc.device.common.IDeviceType;
import com.gc.app.hc.device.common.MonitorConstants;
import com.gc.app.hc.device.util.PortsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementing MonitorConstants puts the MSG_* ids used in every handler message in scope without
 * qualification.
 */
public class MonitorBaseAdapter implements MonitorConstants {

    private String TAG = MonitorBaseAdapter.class.getSimpleName();
    protected Context context = null;

    protected Handler handler = null;

    private MonitorListener listener = null;
    protected BTHelper btHelper = null;

    protected String m_hcDeviceType = "BP"; // 当前使用的设备类型标识
    private String m_hcDeviceModel = null; // 当前使用的设备型号标识
    /**
     * Built lazily by getDeviceDriver, replaced by foundOpenedDriver or by the 2.1 fallback in
     * tryOpenBT2Driver, and set to null by setDeviceType whenever the model or type changes.
     */
    protected IDeviceDriver m_driver = null;
    /**
     * Resolved by checkBTDevice/getBluetoothDevice or set directly by scan results; cleared on
     * every model change so the next connect resolves it again.
     */
    protected BluetoothDevice m_currBtDevice = null; // 当前蓝牙设备
    private DeviceConfig m_config = null;

    /**
     * Set true while a scanned device reports BOND_BONDING; while it is true both scan and
     * startScanOrConnect return without doing anything.
     */
    public boolean DEVICE_PAIRING = false; // 蓝牙设备正在配对中
    // 是否已请求检测设备
    private boolean DEVICE_REQUEST_DETECTING = false;
    private BluetoothScanDevice scanDevice = null;
    /**
     * Timestamp of the most recently started discovery; the 10 second timeout in scan only acts
     * when this still equals the stamp it captured.
     */
    private long _lastScanTS = 0;
    /**
     * Connection attempts since the last counter reset; incremented by each startScanOrConnect
     * call that finds the driver closed, zeroed in onOpen and MyDeviceStatusListener.reset, and
     * compared with driver.getRetryTimes() to decide between retrying and giving up.
     */
    private int retryTimes = 0;
    /**
     * Number of discoveries started since the last reset; its parity decides whether scan flips
     * the BLE/classic choice.
     */
    private int scanRetryTimes = 0;
    /**
     * Cached for the current type only; setDeviceType nulls this and m_supportedModels when the
     * type changes so they are reloaded.
     */
    private List<IDeviceDriver> m_supportedDrivers;
    private String[] m_supportedModels;

    /**
     * A single handler instance is bound to every driver this adapter creates; initDriver also
     * casts it to IDataStreamListener, which DeviceDataHandler implements.
     */
    private IByteReceivedEventHandler m_dataEventHandler = new DeviceDataHandler();

    private MyDeviceStatusListener m_deviceStatusListener = new MyDeviceStatusListener();

    public MonitorBaseAdapter(Context context, Handler defaultHandler) {
        this.context = context;
        this.handler = defaultHandler;
        init();
    }

    /**
     * Idempotent because it is guarded by btHelper being null; the DeviceConfig singleton is
     * initialised with the context before it is cached in m_config.
     */
    public void init() {
        if (btHelper == null) {
            btHelper = BTHelper.getInstance(context);
            DeviceConfig.getInstance().init(context);
            m_config = DeviceConfig.getInstance();
        }
    }
    
    /**
     * Enables the adapter only when it is off, passing waitTime to the helper. When the helper's
     * default state is false, it starts the 3 second idle-check timer.
     */
    private void enableBT(final Runnable callback, long waitTime) {
    	if (!btHelper.isEnabled()) {
    		btHelper.enable(waitTime);
    	}
    	// The callback is posted right away, not after enabling completes, so it may run while
    	// Bluetooth is still turning on.
    	if (callback != null) handler.post(callback);
    	if (!btHelper.getDefaultState()) {
        	setBTCheckTimer(3000L);
    	}
    }
    
    /**
     * Does nothing when the helper reports no Bluetooth; disabling goes straight to the platform
     * adapter rather than through the helper.
     */
    public void enableBT(boolean enabled) {
    	if (btHelper.existBT()) {
    		if (enabled) {
	    		btHelper.enable();
	    	}
    		else {
	    		btHelper.getBluetoothAdapter().disable();
	    	}
    	}
    }
    
    /**
     * Full shutdown: stops detection and closes the driver, resets the helper if Bluetooth is on,
     * then cancels the check timer (an interval of 0 only cancels).
     */
    public void reset() {
    	stopDetecting();
    	if (btHelper != null && btHelper.isEnabled()) {
    		btHelper.reset();
    	}
    	setBTCheckTimer(0); // cancel
    }
    
    /**
     * Runs from the check timer. It acts only when Bluetooth is on and the helper's default state
     * is false, and it measures time since the helper's last access.
     */
    public void resetAsNeed() {
    	if (btHelper != null && btHelper.isEnabled() && !btHelper.getDefaultState()) {
    		long ts = System.currentTimeMillis() - btHelper.getLastAccessAt();
    		// 600000 ms is 10 minutes, the limit for a Bluetooth driver; 60000 ms is 1 minute when
    		// the current driver does not need Bluetooth. Example: 90 s idle resets with a
    		// non-Bluetooth driver but not with a Bluetooth one.
    		if (ts >= 600000L || (!needBluetooth() && ts >= 60000L)) {
    			btHelper.reset();
    	    	setBTCheckTimer(0);
    		}
    	}
    }
    
    /**
     * Static, so the timer is shared by every adapter instance: starting or cancelling it from one
     * instance affects all of them.
     */
    private static Timer mBtTimer = null;
    /**
     * Always cancels the previous timer and any running discovery first. An interval above 0 then
     * schedules a daemon timer that runs resetAsNeed immediately and every interval ms; 0 leaves
     * no timer running.
     */
    private void setBTCheckTimer(long interval) {
    	if (mBtTimer != null) {
    		mBtTimer.cancel();
    		mBtTimer = null;
    	}
    	btHelper.cancelDiscovery();
    	if (interval > 0) {
    		mBtTimer = new Timer(true);
    		mBtTimer.scheduleAtFixedRate(new TimerTask(){
    			public void run() {
    				resetAsNeed();
    			}
    		}, 0, interval);
    	}
    }

    public void setMonitorListener(MonitorListener listener) {
        this.listener = listener;
    }

    /**
     * 设置设备类型
     * 
     * @param type
     * @return -1 Invalid Device / 0 Disconnected / 1 Connected 但未open / 2 Opened
     */
    public int setDeviceType(String type) {
        // The current model is reused only for the same type; for a different type, null forces
        // the lookup of a saved or default model.
        return setDeviceType(type, type.equals(m_hcDeviceType) ? m_hcDeviceModel : null);
    }

    /**
     * 设置设备类型，给出指定device model 时启用
     * 
     * @param type
     * @param deviceModel
     * @return -1 Invalid Device / 0 Disconnected / 1 Connected 但未open / 2 Opened
     */
    public int setDeviceType(String type, String deviceModel) {
        int r;
        // Fast path: same type and the same non-empty model return the current state without
        // closing or rebuilding the driver. saveConfig relies on this when it is called with the
        // model already current.
        if (type.equals(m_hcDeviceType) && m_hcDeviceModel != null && m_hcDeviceModel.length() != 0 && m_hcDeviceModel.equals(deviceModel)) {
            r = getDeviceState();
        } else {
            if (m_driver != null) {
                // A type change stops detection entirely (clearing the request flag, closing the
                // driver and unregistering the scanner); for the same type only the driver is
                // closed.
                if (! type.equals(m_hcDeviceType)) stopDetecting();
                else m_driver.close();
                m_driver = null;
            }
            m_hcDeviceModel = deviceModel;
            m_currBtDevice = null;
            if (! type.equals(m_hcDeviceType)) {
            	m_hcDeviceType = type;
            	m_supportedModels = null;
            	m_supportedDrivers = null;
            }
            // Model selection order when none is given: the saved active device for the type, then
            // the manager's default, then the first supported model; if none exists the model
            // becomes "" so getDeviceState returns -1.
            if (deviceModel == null || deviceModel.length() == 0) {
            	m_hcDeviceModel = m_config.getActiveDevice(m_hcDeviceType);
            	if (m_hcDeviceModel == null && supportedModels().length > 0) {
            		m_hcDeviceModel = DeviceDriverManager.getInstance().getDefaultDeviceModel(m_hcDeviceType);
            		if (m_hcDeviceModel == null || m_hcDeviceModel.length() == 0) {
            			m_hcDeviceModel = supportedModels()[0];
            		}
            	}
            	if (m_hcDeviceModel == null) m_hcDeviceModel = "";
            	// Calling getDeviceDriver here builds m_driver as a side effect before the
            	// instanceof and discovery-mode checks read it.
            	if (getDeviceDriver() != null && supportedModels().length > 1 
            				&& m_driver instanceof IBTDeviceDriver
            				&& ((IBTDeviceDriver)m_driver).getDiscoveryMode() != 0) {
            		// 有多个可选型号且驱动靠扫描发现设备时，清除已保存的mac地址
            		m_config.setDeviceProperty(m_hcDeviceModel, "bt_address", null);
            	}
            }
            r = getDeviceState();
            setBTCheckTimer(0);
            // r < 1 is tested first, so getComType is only reached when a driver exists. The 3 s
            // check timer restarts when the device is not connected or the driver's comType lacks
            // bit value 1, provided Bluetooth is on and the helper's default state is false.
            if ((r < 1 || (m_driver.getComType() & 1) == 0)
                    && !btHelper.getDefaultState() && btHelper.isEnabled()) {
            	setBTCheckTimer(3000L);
            }
        }
        return r;
    }

    public String getDeviceType() {
        return m_hcDeviceType;
    }

    public String getDeviceModel() {
        return m_hcDeviceModel;
    }

    /**
     * 获取当前设备状态
     * 
     * @return -1 Invalid Device / 0 Disconnected / 1 Connected 但未open / 2 Opened
     */
    public int getDeviceState() {
        // Maps to -1 when no model is set, 0 when no driver can be built, 1 when the driver exists
        // but is closed, and 2 when it is open; it may build the driver as a side effect.
        return m_hcDeviceModel == null || m_hcDeviceModel.length() == 0 ? -1 :
        		getDeviceDriver() == null ? 0 : (m_driver.isOpen() ? 2 : 1);
    }

    public boolean hasDevice() {
        return m_driver != null;
    }

    /**
     * For classic (non-BLE) Bluetooth drivers this first removes the pairing with the resolved
     * device; a failure there is logged and the config record is still removed. It does not call
     * m_config.saveConfig.
     */
    public void removeConfig() {
        String t = m_hcDeviceModel;
        if (t != null && t.length() > 0) {
            if (m_driver != null && m_driver instanceof IBTDeviceDriver && !(m_driver instanceof IBleDeviceDriver)) {
                BluetoothDevice bd = getBluetoothDevice((IBTDeviceDriver) m_driver);
                if (bd != null && bd.getBondState() == BluetoothDevice.BOND_BONDED)
                	try {
    					BluetoothUtils.removeBond(bd);
    				} catch (Exception ex) {
    					Log.e(TAG + ".BlueTooth", "Error when removeBond " + t + "(" + bd.getAddress() + ")", ex);
    				}
            }
            // 删除指定设备的连接配置记录
            m_config.removeDeviceType(m_hcDeviceType);
        }
    }

    public void saveConfig(String nameOrModel, BluetoothDevice bl) {
        // Saves only when the given model is the current one or no driver is open, so a different
        // model is not saved while the current one is connected. It replaces the type's record,
        // stores the device address, persists the config, then reapplies the model through
        // setDeviceType.
        if (nameOrModel.equals(m_hcDeviceModel) || !isDetecting()) {
            // 删除之前配置的同类设备的记录
            m_config.removeDeviceType(m_hcDeviceType);
            // 添加此次配置的记录
            m_config.addDevice(nameOrModel);
            if (bl != null) {
            	m_currBtDevice = bl;
            	m_config.setDeviceProperty(nameOrModel, "bt_address", bl.getAddress());
            }
            m_config.saveConfig(context);
            setDeviceType(m_hcDeviceType, nameOrModel);
        }
    }

    /**
     * True only when the current driver is an IBTDeviceDriver; unlike getDeviceState it does not
     * build a missing driver.
     */
    public boolean needBluetooth() {
        return (m_driver != null && m_driver instanceof IBTDeviceDriver);
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return btHelper.getBluetoothAdapter();
    }
    
    public static String[] getDeviceModels(String type) {
    	return DeviceDriverManager.getInstance().getDeviceModels(type);
    }
    
    /**
     * Loaded once per type from the driver manager and cached until setDeviceType changes the
     * type.
     */
    public String[] supportedModels() {
    	if (m_supportedModels == null) {
    		m_supportedModels = getDeviceModels(m_hcDeviceType);
    	}
        return m_supportedModels;
    }
    
    public List<IDeviceDriver> supportedDrivers() {
    	if (m_supportedDrivers == null) {
    		m_supportedDrivers = DeviceDriverManager.getInstance().getDeviceDrivers(m_hcDeviceType, 0);
    	}
        return m_supportedDrivers;
    }

    /**
     * 根据条件计算当前设备类型下支持的驱动数量
     * @param comTypes 通讯类型
     * @return 驱动数量
     */
    public int countDrivers(int comTypes, boolean hasEventHandle) {
    	return DeviceDriverManager.getInstance().countDeviceDrivers(m_hcDeviceType, comTypes, hasEventHandle);
    }

    /**
     * Reports whether the driver is open, not whether detection was requested; saveConfig uses it
     * to refuse switching models during a live connection.
     */
    public boolean isDetecting() {
        return m_driver != null && m_driver.isOpen();
    }

    public boolean isRequestDetecting() {
        return DEVICE_REQUEST_DETECTING;
    }

    /**
     * Clearing the request flag first makes pending retries, scan timeouts and connect watchdogs,
     * which all check it, stop acting. The scanner is unregistered but kept so scan can
     * re-register it.
     */
    public void stopDetecting() {
        DEVICE_REQUEST_DETECTING = false;
        closeDriver();
        if (scanDevice != null) {
            btHelper.cancelDiscovery();
            scanDevice.unRegister();
        }
    }
    
    /**
     * A non-null handler replaces the current one for all later messages and timers; both retry
     * counters are reset before the first attempt.
     */
    public boolean startDetecting(Handler handler) {
    	if (handler != null) this.handler = handler;
    	DEVICE_REQUEST_DETECTING = true;
    	m_deviceStatusListener.reset();
    	return startScanOrConnect();
    }

    /**
     * Returns false when detection is not requested, pairing is in progress, no driver can be
     * built, or the Bluetooth device cannot be resolved, and true when the driver is already open
     * or an asynchronous open has started.
     */
    private boolean startScanOrConnect() {
    	boolean r = true;
    	if (!DEVICE_REQUEST_DETECTING || DEVICE_PAIRING) {
    		r = false;
    	}
    	else if (m_driver == null || !m_driver.isOpen()) {
    	    retryTimes ++;
    	    // Without a driver a scan starts; scan results call getDeviceDriver again before
    	    // connecting.
    	    if (getDeviceDriver() == null) {
    	    	r = false;
    	    	scan();
    	    }
    	    else {
    	    	String tip = m_driver.getDeviceInfo().getName();
    	    	Log.w(TAG + ".Connect()", "请求连接 " + tip + " ... "+ m_driver.getClass().getSimpleName());
    	    	// When the device cannot be resolved, the driver is told the connection failed and
    	    	// a scan is started instead of opening.
    	    	if (checkBTDevice(m_driver)) {
	    	    	// 开始异步连接 (如果成功，通过 listener 返回)
	    	        openDriver(m_driver);
    	    	}
    	    	else {
    	    		m_driver.onConnectFail();
    	    		r = false;
    	    		scan();
    	    	}
	    	}
    	}
    	return r;
    }
    
    private boolean restartScanOrConnect() {
    	// Scans when no discovery is running and either at least 5 attempts were made or the
    	// driver is BLE and at least one attempt was made. Example: a classic driver at retryTimes
    	// 3 skips the scan and retries after 1000 ms.
    	if (!btHelper.isDiscovering() && (retryTimes >= 5 || (retryTimes > 0 && getDeviceDriver() instanceof IBleDeviceDriver))) {
    		scan();
    	}
    	// 扫描中则延后重试连接，否则尽快重试
    	final int delayed = btHelper.isDiscovering() ? 3000 : 1000; 
    	handler.postDelayed(new Runnable() {
			@Override
			public void run() {
		    	startScanOrConnect();
			}
    	}, delayed);
    	// Always returns true because the retry is only scheduled; its outcome is reported through
    	// the status callbacks.
    	return true;
    }
    
    private boolean tryOpenBT2Driver(final IDeviceDriver driver) {
        // Fallback only for BLE drivers whose getQos("4.0") is not 1; it asks the driver for a
        // "2.1" counterpart and returns true only when one is scheduled. Exceptions are logged and
        // yield false.
        if (driver != null && driver instanceof IBleDeviceDriver && ((IBleDeviceDriver)driver).getQos("4.0") != 1) {
        	try {
				// 尝试采用2.0模式
				final IDeviceDriver driver_v2 = ((IBleDeviceDriver)driver).getBTDeviceDriver("2.1");
				if (driver_v2 != null) {
					handler.postDelayed(new Runnable() {
						public void run() {
			        		// After the 1000 ms delay the original driver is rechecked; if it
			        		// opened meanwhile, the fallback is skipped.
			        		if (!driver.isOpen()) {
			        			Log.w(TAG, "尝试采用蓝牙 2.0 连接 " + driver_v2.getClass().getSimpleName() + "(discovering="+btHelper.isDiscovering()+",retryTimes="+retryTimes+") ...");
			        			initDriver(driver_v2);
			        			driver_v2.open(new Runnable() {
			        				public void run() {
			        					// On completion an opened v2 driver replaces m_driver and
			        					// the BLE driver is closed; a failed v2 is closed and a
			        					// scan starts. The guard skips both when m_driver is
			        					// already v2.
			        					if (m_driver != driver_v2) {
				        					if (driver_v2.isOpen()) {
												m_driver = driver_v2;
												driver.close();
											}
											else {
												driver_v2.close();
												scan();
											}
			        					}
			        				}
			        			});
			        		}
						}
					}, 1000);
					return true;
				}
			} catch (Exception ex) {
				Log.e(TAG, "Error when try to open bluetooth v2.0 driver:", ex);
			}
		}
        return false;
    }

    /**
     * 扫描蓝牙设备，10秒后超时
     */
    private void scan() {
    	// Refuses to start while pairing or when discovery is already running, so overlapping
    	// retries do not stack scans.
    	if (DEVICE_PAIRING || btHelper.isDiscovering()) {
    		Log.w(TAG + ".scan()", "pairing=" + DEVICE_PAIRING + ", isDiscovering=" + btHelper.isDiscovering()
    					+ ", DEVICE_REQUEST_DETECTING=" + DEVICE_REQUEST_DETECTING + ", discovering=" + btHelper.isDiscovering() + " ...");
    		return;
    	}
        // The scanner and its listener are created once; later calls re-register it because
        // stopDetecting unregisters it.
        if (scanDevice == null) {
            scanDevice = new BluetoothScanDevice(context, this);
            scanDevice.setOnFindDeviceListener(new BluetoothScanDevice.ScanDeviceListener() {
                // BLE drivers connect as soon as a device is found; classic drivers connect only
                // when the device is already bonded.
                public void foundDevice(BluetoothDevice device, IBTDeviceDriver matchedDriver) {
                    m_currBtDevice = device;
                    // BLE 驱动无需配对，直接连接
                    if (getDeviceDriver() instanceof IBleDeviceDriver) {
                        attempOpenAfterScan();
                    }
                    else {
                        switch (device.getBondState()) {
                        // BOND_NONE clears the pairing flag without connecting; BOND_BONDING sets
                        // it, which blocks scan and startScanOrConnect until another found event
                        // changes it.
                        case BluetoothDevice.BOND_NONE: {
                    		DEVICE_PAIRING = false;
                    		Log.i(TAG + ".temp test", "pairing failed...");
                            break;
                        }
                        case BluetoothDevice.BOND_BONDING: {
                    		DEVICE_PAIRING = true;
                            break;
                        }
                        case BluetoothDevice.BOND_BONDED: {
                            attempOpenAfterScan();
                            break;
                        }
                        }
                    }
                }

				// Connects only when a driver exists and detection is still requested. It posts
				// MSG_CONNECTING with retryTimes as arg1, then runs the connect on the handler.
				private void attempOpenAfterScan() {
					DEVICE_PAIRING = false;
                    if (getDeviceDriver() != null && DEVICE_REQUEST_DETECTING) {
                    	String tip = m_driver.getDeviceInfo().getName();
                        try {
							Toast.makeText(context, "正在连接 " + tip + " ...", 0);
						} catch (Exception e) {
							Log.e(TAG, "正在连接 " + tip + " ...");
						}
                        // The what and arg1 codes in these messages are MonitorConstants ids.
                        handler.obtainMessage(MSG_MONITOR, MSG_CONNECTING, retryTimes, m_driver.getDeviceInfo().getName()).sendToTarget();
                        final Runnable doConnect = new Runnable() {
							public void run() {
								// Aligns the driver's address with the found device in
								// m_currBtDevice (closing the driver if the address changed);
								// openDriver follows whatever checkBTDevice returns.
								checkBTDevice(m_driver);
	                            // 开始异步连接 (如果成功，通过 listener 返回)
	                            openDriver(m_driver);
							}
                        };
                        handler.post(doConnect);
                    }
				}
                
                // Posted when the scanner reports the end of the scan; arg1 is 0.
                public void scanOver() {
                    handler.obtainMessage(MSG_MONITOR, MSG_DEVICE_NOT_FOUND, 0).sendToTarget();
                }
            });
        }
        else scanDevice.register(); // 重新注册扫描监听
        // MSG_STARTSCANANDCONNECT is posted only when a new discovery is about to be started.
        if (!btHelper.isDiscovering()) {
            handler.obtainMessage(MSG_MONITOR, MSG_STARTSCANANDCONNECT, 0).sendToTarget();
            
            boolean useBleImmediately = false;
            final BTHelper _btHelper = btHelper;
            // Defaults to BLE when the helper supports it. If any driver matches countDrivers(1,
            // true), the choice follows isSupportBle(m_driver) and is inverted on odd
            // scanRetryTimes. Example: 0 uses the driver's preference, 1 the opposite, 2 the
            // preference again.
            if (_btHelper.isSupportBle()) {
            	useBleImmediately = true; // 扫描时，如果支持 BLE，则默认采用 BLE
            	if (countDrivers(1, true) > 0) {
            		useBleImmediately = isSupportBle(m_driver);
            		// 奇数次重试时轮换扫描方式
                    if (scanRetryTimes > 0 && scanRetryTimes % 2 == 1) {
                    	useBleImmediately = ! useBleImmediately;
                    }
            	}
            	_btHelper.setBleActived(useBleImmediately);
            }
            _btHelper.setBleScanCallback(scanDevice.getBLeScanCallback());
            // Incremented after the BLE choice, so the first scan after a reset always uses the
            // unflipped preference.
            scanRetryTimes ++;
            boolean hasResult = _btHelper.startDiscovery();
            Log.w(TAG + ".scan()", (hasResult ? "开始" : "无法") + "扫描蓝牙 (采用 ble: " + useBleImmediately + ") ... ");
            if (hasResult) {
            	_lastScanTS = System.currentTimeMillis();
                final long scanStamp = _lastScanTS; // 只处理本次发起的扫描
                // 10 s timeout: it cancels discovery only if this scan is still the latest and
                // still running, then stops detecting when the connection is still requested but
                // closed and there is no driver or its retries are used up.
                handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (_lastScanTS == scanStamp && _btHelper.isDiscovering()) {
			                // 如果本次发出扫描尚未结束，则取消。
                            _btHelper.cancelDiscovery();
                            if ((DEVICE_REQUEST_DETECTING && (m_driver == null || !m_driver.isOpen()) 
                                    && (m_driver == null || retryTimes >= m_driver.getRetryTimes())) ) {
                            	stopDetecting();
                            }
						}
					}
                }, 10000);
            }
        }
    }
    
    private boolean isSupportBle(IDeviceDriver driver) {
    	// Requires BLE support in the helper, a current m_driver, and bit value 2 in the given
    	// driver's getComType().
    	return btHelper.isSupportBle() && m_driver != null && (driver.getComType() & 2) > 0;
    }

    /**
     * A null driver shows a toast. An open driver goes to openDriver2; otherwise an asynchronous
     * open runs, and its callback tries the 2.1 fallback only after more than one attempt
     * (retryTimes 1 skips it, 2 tries it).
     */
    private void openDriver(final IDeviceDriver driver) {
        if (driver == null) {
            Toast.makeText(context, "驱动程序未配置或不存在", Toast.LENGTH_SHORT).show();
        } else if (driver.isOpen()) {
            openDriver2(driver);
        } else {
            driver.open(new Runnable() {
                @Override
                public void run() {
                    if (driver.isOpen()) openDriver2(driver);
                    else if (retryTimes > 1) tryOpenBT2Driver(driver); // 多次连接失败后尝试 2.1 驱动
                }
            });
        }
    }

    private void openDriver2(IDeviceDriver driver) {
        driver.isOpen();
    }

    /**
     * 关闭驱动程序
     */
    private void closeDriver() {
        if (m_driver != null) {
            // A final local copy lets the close callback report on this driver even if m_driver is
            // replaced before the callback runs.
            final IDeviceDriver driver = m_driver;
            if (driver.isOpen()) {
                driver.close(new Runnable() {
                    @Override
                    public void run() {
                        String temp = "驱动程序 " + (driver.isOpen() ? "未能" : "成功") + " 关闭";
                        handler.obtainMessage(MSG_MONITOR, MSG_CLOSED, 0, temp).sendToTarget();
                    }
                });
            } else {
                driver.close();
                handler.obtainMessage(MSG_MONITOR, MSG_CLOSED, 0).sendToTarget();
            }
        }
    }

    /**
     * 获取当前设备类型下当前型号的驱动程序
     * 
     * @return 驱动程序，无法获取时为 null
     */
    public IDeviceDriver getDeviceDriver() {
        // Builds the driver only when none exists and the model is non-empty. If the manager
        // throws, null is returned and m_driver stays null, so the next call tries again.
        if (m_driver == null && m_hcDeviceModel != null && m_hcDeviceModel.length() > 0) {
        	try {
				m_driver = DeviceDriverManager.getInstance().getDeviceDriver(m_hcDeviceType, m_hcDeviceModel);
			} catch (Exception ex) {
				LogUtil.e(ex, "Error for DeviceModel " + m_hcDeviceModel);
				return null;
			}
            // Each newly built driver restarts both retry counters before its handlers are bound.
            m_deviceStatusListener.reset();
            // 绑定数据事件处理程序
            initDriver(m_driver);
        }
        return m_driver;
    }
    
    /**
     * The status listener, the data handler and the stream listener are all attached before
     * initialize is called.
     */
    private void initDriver(IDeviceDriver driver) {
        driver.addListener(m_deviceStatusListener);
        driver.setDataReceivedEventHandler(m_dataEventHandler);
        driver.setDataStreamListener((IDataStreamListener) m_dataEventHandler);
        driver.initialize(context);
    }
    
    /**
     * 切换到已连接的蓝牙驱动，并将其设备保存为当前配置
     */
    private void foundOpenedDriver(IBTDeviceDriver driver) {
        if (btHelper.isDiscovering())
            btHelper.cancelDiscovery();
        if (driver != m_driver) {
        	if (m_driver != null)
        		m_driver.close();
        	m_driver = driver;
        	m_hcDeviceModel = driver.getDeviceInfo().getModel();
        	
        	String addr = driver.getAddress();
        	m_currBtDevice = btHelper.getRemoteDevice(addr);
        	
        	// 保存此设备到配置文件中
            saveConfig(m_hcDeviceModel, m_currBtDevice);
        }
    }

    /**
     * Non-Bluetooth drivers always pass. For Bluetooth drivers, the adapter is enabled if present
     * and off. If no device is resolved the check fails; if the known device's address differs
     * from the driver's, the driver gets the new address and is closed.
     */
    private boolean checkBTDevice(IDeviceDriver driver) {
        if (driver instanceof IBTDeviceDriver) {
        	if (btHelper.existBT() && !btHelper.isEnabled()) {
        		enableBT(null, 3000);
        	}
            IBTDeviceDriver btDriver = (IBTDeviceDriver) driver;
            // 确保连接到正确的蓝牙设备上
            if (m_currBtDevice == null) {
            	m_currBtDevice = getBluetoothDevice(btDriver);
                if (m_currBtDevice == null) {
                    String tip =  btDriver.getBTName() + " 找不到，请重新配置蓝牙" + IDeviceType.getDeviceType(btDriver.getDeviceType()).getName() + "设备";
                    Log.w(TAG + ".getDeviceDriver()", tip);
                    return false;
                }
                btDriver.setAddress(m_currBtDevice.getAddress());
            }
            else {
            	if (!m_currBtDevice.getAddress().equals(btDriver.getAddress())) {
            		btDriver.setAddress(m_currBtDevice.getAddress());
            		btDriver.close();
            	}
            }
        }
        return true;
    }
    
    private BluetoothDevice getBluetoothDevice(IBTDeviceDriver btDriver) {
		BluetoothDevice r = null;
		// The current device is kept only when its name suits the driver. Otherwise the saved
		// address is used, or, when none is saved, a device found by the driver's Bluetooth name
		// is accepted if suited and its address is stored in the config without persisting it.
		if (m_currBtDevice == null || m_currBtDevice.getName() == null || !btDriver.isSuitedForBTDevice(m_currBtDevice.getName())) {
			m_currBtDevice = null;
			String name = btDriver.getBTName();
			String address = m_config.getDeviceProperty(m_hcDeviceModel, "bt_address");
			if (address == null || address.length() == 0) {
				BluetoothDevice bl = btHelper.findRemoteDeviceByName(name);
				if (bl != null && btDriver.isSuitedForBTDevice(bl.getName())) {
					btDriver.setAddress(bl.getAddress());
					m_currBtDevice = bl;
            		m_config.setDeviceProperty(m_hcDeviceModel, "bt_address", bl.getAddress());
				}
			}
			else {
				m_currBtDevice = btHelper.getRemoteDevice(address);
			}
		}
		r = m_currBtDevice;
		return r;
	}
    
    /**
     * Parses data from the current m_driver, posts only changed results as MSG_DATA (arg1 1 for
     * bytes, 0 for strings), and always forwards raw data to the listener.
     */
    private class DeviceDataHandler implements IByteReceivedEventHandler, IDataReceivedEventHandler, IDataStreamListener {
    	private Map<String, Object> lastData = new HashMap<String, Object>();
    	private boolean isNewData(Map<String, Object> data) {
        	boolean r = false;
        	if (data != null && data.size() != 0) {
        		if (!data.containsKey("@tempData") ) {
		        	synchronized (lastData) {
		            	boolean changed = lastData.size() != data.size();
						if (!changed) {
							Object dv, v;
							for (String k : lastData.keySet()) {
								dv = data.get(k);
								v = lastData.get(k);
								if (dv == null || !dv.equals(v)) {
									changed = true;
									break;
								}
							}
							if (!changed) return false;
		            	}
		            	// lastData is copied before the extra fields are added, so DeviceType,
		            	// DeviceModel, MachineNo and the timestamps never take part in the next
		            	// comparison.
		            	lastData.clear();
		            	lastData.putAll(data);
		            }
		           	data.put("DeviceType", getDeviceType());
		            data.put("DeviceModel", getDeviceModel());
		           	String mno = m_driver.getMachineNo();
		           	if (mno != null && mno.length() > 0) {
		           		data.put("MachineNo", mno);
		           	}
		           	// A driver-supplied TestingTime is kept and the receive time goes into TS;
		           	// otherwise TestingTime is set to the current time in epoch seconds.
		           	if (data.containsKey("TestingTime")) {
		           		data.put("TS", String.valueOf(System.currentTimeMillis()/1000));
		           	} else {
		           		data.put("TestingTime", String.valueOf(System.currentTimeMillis()/1000));
		           	}
	           	}
	            r = true;
        	}
            return r;
        }

        public void dataReceived(byte[] buffer, int offset, int count) {
            Map<String, Object> ret = m_driver.parse(buffer, offset, count);
            if (isNewData(ret)) {
            	Message msg = handler.obtainMessage(MSG_MONITOR, MSG_DATA, 1, ret);
            	msg.sendToTarget();
        	}
            // The hex dump and parse result are logged for every buffer, including duplicates that
            // were not posted.
            String text = "\nReadX << " + PortsUtil.toHexString(buffer, offset, count);
        	text += ("\nParse >> " + (ret == null ? "null" : ret.toString()));
        	Log.w(TAG + ".dataReceived(byte[])", text);
        	if (listener != null)
                listener.dataReceived(buffer, offset, count);
        }

        public void dataReceived(String receivedData) {
        	Map<String, Object> ret = m_driver.parse(receivedData);
        	if (isNewData(ret)) {
	        	Message msg = handler.obtainMessage(MSG_MONITOR, MSG_DATA, 0, ret);
	        	msg.sendToTarget();
        	}
        	Log.w(TAG + ".dataReceived(String)", ret == null ? "null" : ret.toString());
            if (listener != null)
                listener.dataReceived(receivedData);
        }
        /**
         * A read from a Bluetooth driver with a non-zero discovery mode proves that driver is
         * connected, so it is adopted here; drivers with discovery mode 0 are adopted in onOpen
         * instead.
         */
        public void onRead(IDeviceDriver deviceDriver, byte[] data, int length) {
        	if(deviceDriver instanceof IBTDeviceDriver && ((IBTDeviceDriver)deviceDriver).getDiscoveryMode() != 0) {
                foundOpenedDriver((IBTDeviceDriver)deviceDriver);
            }
        	String text = PortsUtil.toHexString(data, 0, length);
        	handler.obtainMessage(MSG_MONITOR, MSG_READ, 0, text).sendToTarget();
            Log.w(TAG + ".onRead()", text);
            btHelper.touch();
            if (listener != null)
                listener.onRead(deviceDriver, data, length);
        }
        public void onWrite(IDeviceDriver deviceDriver, byte[] data) {
        	String text = PortsUtil.toHexString(data);
            Log.w(TAG + ".onWrite()", text);
            btHelper.touch();
            if (listener != null)
                listener.onWrite(deviceDriver, data);
        }

    }
    
    private class MyDeviceStatusListener implements IDeviceStatusListener {
        /**
         * Called by startDetecting and whenever getDeviceDriver builds a new driver.
         */
        void reset() {
        	retryTimes = 0;
            scanRetryTimes = 0;
		}
        
    	public void onConnecting(final IDeviceDriver deviceDriver) {
        	String tip = deviceDriver.getDeviceInfo().getName();
            // arg1 carries the current attempt count so receivers can show progress.
            handler.obtainMessage(MSG_MONITOR, MSG_CONNECTING, retryTimes, tip).sendToTarget();
            if (deviceDriver instanceof IBTDeviceDriver) {
            	tip += (" [" + ((IBTDeviceDriver)deviceDriver).getAddress() + "]");
            }
            Log.w(TAG + ".onConnecting()", "(开始连接)connecting " + tip + " in " + retryTimes + " times ... "+ deviceDriver.getClass().getSimpleName());
            btHelper.touch();
            if (listener != null)
                listener.onConnecting(deviceDriver);
    	    // BLE watchdog: after 5000 ms, if detection is still requested, the helper's last
    	    // access time has not changed since this call, and the driver is still closed, the
    	    // attempt is treated as failed.
    	    if (deviceDriver instanceof IBleDeviceDriver) {
        	    final long start = btHelper.getLastAccessAt();
	    	    handler.postDelayed(new Runnable() {
					@Override
					public void run() {
		        		if (DEVICE_REQUEST_DETECTING && start == btHelper.getLastAccessAt() && !deviceDriver.isOpen()) {
			            	// 连接中多秒未更新状态。则认为无指望
			            	Log.w(TAG + ".onConnecting()", (System.currentTimeMillis() - start)
			            					+ " ms 还未连接上，自动认为 " + m_hcDeviceModel + " 连接失败 ... "+ deviceDriver.getClass().getSimpleName());
			            	if (!(deviceDriver instanceof IBleDeviceDriver)) deviceDriver.close();
			            	
			            	// 保证是当前driver
							if(deviceDriver == m_driver){
			            		if (retryTimes >= deviceDriver.getRetryTimes()) {
			            			onConnectFail(deviceDriver);
			            		}
			            		else {
			            			restartScanOrConnect();
			            		}
							}
		        		}
					}
	    	    }, 5000);
    	    }
        }

        /**
         * Only failures of the current driver affect detection: it stops when retryTimes reaches
         * the driver's limit and retries otherwise. arg1 is 1 when another retry follows.
         */
        public void onConnectFail(final IDeviceDriver deviceDriver) {
            Log.w(TAG + ".onConnectFail()", "(连接失败)failed to connect " + deviceDriver.getDeviceInfo().getModel() + " in " + retryTimes + " times - "+ deviceDriver.getClass().getSimpleName());
            btHelper.touch();
            if (listener != null)
                listener.onConnectFail(deviceDriver);
            if (deviceDriver == m_driver) {
                if (DEVICE_REQUEST_DETECTING) {
                    if (retryTimes >= deviceDriver.getRetryTimes()) {
                    	stopDetecting();
                    }
                    else {
                    	restartScanOrConnect();
                    }
                }
                // Computed after stopDetecting may have cleared the flag. Example: limit 3,
                // retryTimes 2 gives a retry and f=1; retryTimes 3 stops and gives f=0.
                int f = DEVICE_REQUEST_DETECTING && retryTimes < deviceDriver.getRetryTimes() ? 1 : 0;
                handler.obtainMessage(MSG_MONITOR, MSG_CONNECTFAIL, f).sendToTarget();
            }
        }

        public void onOpen(IDeviceDriver deviceDriver) {
            // The message carries the attempt count before retryTimes is zeroed, giving the number
            // of tries the connection took.
            handler.obtainMessage(MSG_MONITOR, MSG_OPENED, retryTimes, deviceDriver.getOpenedTip()).sendToTarget();
            Log.w(TAG + ".onOpen()", "(成功连接)opened " + deviceDriver.getDeviceInfo().getName() + " ("+deviceDriver.getDeviceInfo().getModel() + ") after try " + retryTimes + " times - "+ deviceDriver.getClass().getSimpleName());
            retryTimes = 0;
            if (deviceDriver instanceof IBTDeviceDriver && ((IBTDeviceDriver) deviceDriver).getDiscoveryMode() == 0) {
                foundOpenedDriver((IBTDeviceDriver) deviceDriver);
            }
            btHelper.touch();
            if (listener != null)
                listener.onOpen(deviceDriver);
        }

        public void onClose(IDeviceDriver deviceDriver) {
            handler.obtainMessage(MSG_MONITOR, MSG_CLOSED, retryTimes).sendToTarget();
            Log.w(TAG + ".onClose()", "(关闭连接)closed " + m_hcDeviceModel + " - "+ deviceDriver.getClass().getSimpleName());
            if (listener != null)
                listener.onClose(deviceDriver);
        }

        /**
         * The descriptive text is sent in MSG_ERROR only when debug logging is enabled; otherwise
         * the message object is null.
         */
        public void onError(IDeviceDriver deviceDriver, int errorCode, Throwable ex) {
        	String tip = "出现错误：code="+errorCode+", isOpen="+deviceDriver.isOpen()+", driver="+deviceDriver.getClass().getSimpleName()+" - " + ex.getMessage();
        	Log.w(TAG + ".onError()", tip);
            handler.obtainMessage(MSG_MONITOR, MSG_ERROR, retryTimes, LogUtil.isDebugEnabled() ? tip : null).sendToTarget();
            if (listener != null)
                listener.onError(deviceDriver, errorCode, ex);
        }
    }

    /**
     * Combines the status and data callback interfaces so one listener receives every event this
     * adapter forwards.
     */
    public interface MonitorListener extends IDeviceStatusListener
                , IByteReceivedEventHandler
                , IDataReceivedEventHandler
                , IDataStreamListener {
    }
}
