/*
 * Provides a base Android Bluetooth LE device driver built around a lazily created
 * BluetoothLeService, for which the driver itself is the GATT listener. open() asks the service to
 * connect to the configured address. Service discovery collects the read and write characteristics
 * whose service and characteristic UUIDs start with the configured prefixes, enables notify or
 * indicate on the read ones, and calls onOpen 200 ms later. Incoming values are posted to the
 * service's handler and sent through onDataReceived, which either hands each chunk straight to the
 * callbacks or buffers bytes and lets checkReceivedData cut out frames. Two daemon timers, started
 * by open() and cancelled by close(), retry the connection and resend a periodic command. Status
 * codes with their timestamp, and connection properties, are cached in fields shared by all these
 * paths.
 */
package com.gc.app.hc.device.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.gc.app.hc.device.bluetooth.util.BluetoothLeService;
import com.gc.app.hc.device.common.DeviceConfig;
import com.gc.app.hc.device.common.GenericDeviceDriver;
import com.gc.app.hc.device.common.IByteReceivedEventHandler;
import com.gc.app.hc.device.common.IDataReceivedEventHandler;
import com.gc.app.hc.device.common.IDataStreamListener;
import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.common.IPropertyProvider;
import com.gc.app.hc.device.util.PortsUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses customise frame parsing through checkReceivedData and isCachedReceivedData, and
 * service setup through createBleService and configBleService; getBluetoothLeService registers
 * this instance as the service's GATT listener.
 */
public abstract class GenericBleDeviceDriver extends GenericDeviceDriver implements IBleDeviceDriver, IBluetoothGattListener {
	private static final String TAG = GenericBleDeviceDriver.class.getSimpleName();
	
	/**
	 * Created lazily by getBluetoothLeService; null means not yet created or initialisation
	 * failed, and the state queries below treat null as disconnected.
	 */
	private BluetoothLeService mBleService;
	
	/**
	 * Evaluated once when the instance is constructed, so changing the log level later has no
	 * effect on this driver.
	 */
	private boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);
	
	/** timer for checking bluetooth service state */
	private Timer _bleServTimer = null;
	/** interval of checking bluetooth service state (ms) */
	private long  _bleServCheckInterval = 0L;
	/**
	 * Milliseconds the check timer keeps retrying while disconnected before it cancels itself;
	 * zero or less means it retries without limit.
	 */
	private long _bleServTimeout = 0L;
	/**
	 * Start of the current disconnected period as counted by the check timer; 0 means counting has
	 * not started.
	 */
	private long _lastOpeningTime = 0L;
	
	/** the timer to send command */
	private Timer _cmdTimer = null;
	/** the command for timer to sent */
	private byte[] _timerCmdBytes = null;
	/** the interval time (ms) of timer to post command */
	private long  _cmdInterval = 0L;
	/**
	 * Receives each valid chunk or frame as a hex string produced by getString.
	 */
	private IDataReceivedEventHandler _callback_handler = null;
	/**
	 * Receives each valid chunk or frame as raw bytes with offset and length.
	 */
	private IByteReceivedEventHandler _callback_byteHandler = null;
	/**
	 * Sees every raw chunk before any parsing, and every written value in onCharacteristicWrite.
	 */
	private IDataStreamListener _callback_streamListener = null;
	/** cached receivedData data for {@link #onDataReceived(byte[], int) } */
	private ByteArrayOutputStream _buff = new ByteArrayOutputStream();
	/** the time last data received */
	private long lastReceivedTime = 0L;
	/** the data last sent */
	private byte[] _lastSentData = null;
	/** the time last data send */
	private long _lastSentTime = 0L;
	/**
	 * -999 is the "unknown" sentinel, which getStatusCode turns into 0 once the device is seen
	 * open.
	 */
	private int _lastState = -999;
	private Date _lastStateTime = new Date();
	
	/** the source of property provider */
	private IPropertyProvider _config = DeviceConfig.getInstance();

	/** config cache */
	private Properties _props = null;

	/**
	 * Passed as the auto-connect flag to BluetoothLeService.connect through isAutoConnectBleGatt.
	 */
	protected boolean mAutoConnectGatt = true;
	
	protected Context mContext = null;
	/**
	 * Default characteristic used by read() and write() when no UUID is given;
	 * onServicesDiscovered replaces these prefixes with the full UUID strings of the last matching
	 * characteristics.
	 */
	private String mLastReadUUID = "0000fff1";
	private String mLastWriteUUID = "0000fff2";
	/**
	 * Filled by onServicesDiscovered and keyed by the characteristic UUID string; a later
	 * discovery overwrites entries with the same key.
	 */
	private HashMap<String, BluetoothGattCharacteristic> _readCharacteristics = new HashMap<String, BluetoothGattCharacteristic>();
	private HashMap<String, BluetoothGattCharacteristic> _writeCharacteristics = new HashMap<String, BluetoothGattCharacteristic>();

	/**
	 * overwrite：默认工作模式0
	 */
	@Override
	public int getWorkMode() {
		return 0;
	}

	/**
	 * get the max retry times by protocol
	 * @return the max retry times for current device type
	 */
	@Override
	public int getRetryTimes() {
		return 6;
	}

	/**
	 * initialize device into current ctx
	 * @param ctx
	 * @return true if success otherwise false
	 */
	@Override
	public boolean initialize(Context ctx) {
		// The context is used later by createBleService and by the service's initialize, so this
		// must run before open().
		this.mContext = ctx;
		return true;
	}

	@Override
	public boolean isOpen() {
		return (	mBleService != null
				&&	mBleService.isConnected()
				);
	}

	@Override
	public void open() {
		// Only begins connecting; the connection result arrives later through
		// onConnectionStateChange.
		this.doOpen();
		
		// auto check devices state by time
		this.setCheckBleServiceOpened(_bleServCheckInterval, _bleServTimeout);
		// send data to device by time
		this.setTimer(_timerCmdBytes, _cmdInterval);
	}

	@Override
	public void close() {
		// stop all timer tasks
		this.stopTimerCommand(_bleServTimer);
		// Both timers are cancelled and the fields cleared so that later setTimer or
		// setCheckBleServiceOpened calls create fresh Timer objects.
		this.stopTimerCommand(_cmdTimer);
		this._cmdTimer = null;
		this._bleServTimer = null;
		
		// close stream
		this.checkBleServiceClosed();
	}
	
	@Override
	public boolean isConnected() {
		return (mBleService != null && mBleService.isConnected());
	}

	@Override
	public boolean isConnecting() {
		return (mBleService != null && mBleService.isConnecting());
	}

	@Override
	public boolean isDisconnected() {
		return (mBleService == null || mBleService.isDisconnected());
	}
	
	@Override
	public boolean isAutoConnectBleGatt() {
		return mAutoConnectGatt;
	}
	
	protected BluetoothLeService createBleService() {
		// Overridable factory; returning null makes getBluetoothLeService record status -503.
		return new BluetoothLeService(this.mContext);
	}
	
	public BluetoothLeService getBluetoothLeService() {
		// Creation is retried on every call while the field is still null, so a failed
		// initialisation can succeed on a later call.
		if (this.mBleService == null) {
			this.mBleService = createBleService();
			if (this.mBleService == null) {
				// -503="无法初始化蓝牙服务";
				setStatusCode(-503);
				Log.e(TAG, "-503");
				return null;
			}
			
			if (!this.mBleService.initialize(this.mContext)) {
				// -503="无法初始化蓝牙服务";
				setStatusCode(-503);
				Log.e(TAG, "-503");
				// The half-initialised service is dropped so that the next call starts over.
				this.mBleService = null;
				return null;
			}
			
			mBleService.setGattListener(this);
			mBleService.setBroadcastSupported(false);
			
			try {
				// A configuration failure does not discard the service: it stays in the field and
				// is still returned.
				this.configBleService(this.mBleService);
			} catch (Exception ex) {
				// keep a more specific configuration error code (-502..-500)
				if (_lastState > -500 || _lastState < -502) {
					setStatusCode(-500);
				}
				Log.e(TAG, ex.getMessage());
				this.onError(getStatusCode(), ex);
			}
		}
		return this.mBleService;
	}

	protected void configBleService(BluetoothLeService service) {
		// Loads the property cache first, so getAddress below reads from the cache and falls back
		// to the parent's getProperty.
		this._props = this.getPortProps();
		String btMac = getAddress();
		if (btMac == null || btMac.length() == 0) {
			// -501="未正确配置蓝牙地址";
			setStatusCode(-501);
			throw new IllegalArgumentException("未正确配置蓝牙地址");
		}
	}
	
	/**
	 * open device
	 */
	protected synchronized void doOpen() {
		// Synchronized so the check-timer thread and callers cannot start two connects at once; it
		// does nothing if the service is unavailable or already connected or connecting.
		if (getBluetoothLeService() == null
				||	mBleService.isConnected()
				||	mBleService.isConnecting() ) return;
		
		try {
			this.onConnecting();
			// true means the connect request was accepted; the outcome is reported later by
			// onConnectionStateChange.
			if (mBleService.connect(getAddress(), this.isAutoConnectBleGatt())) {
				return;
			}
		} catch (Exception ex) {
			if (DEBUG) {
				Log.e(TAG, getDeviceName() + " 无法打开 " + getBTName() + " .... ", ex);
			} else {
				Log.e(TAG, getDeviceName() + " 无法打开 " + getBTName() + " .... " + ex.getMessage());
			}
		}
		// -505="无法连接设备";
		setStatusCode(-505);
		this.onConnectFail();
	}
	
	private void checkBleServiceClosed() {
		// If the service was never created, only a non-negative status is overwritten with -507;
		// an existing error code is kept.
		if (mBleService == null) {
			if (this.getStatusCode() >= 0) {
				// "意外关闭设备" :
				setStatusCode(-507);
			}
		} else {
			this.closeInternal();
		}
	}

	private void closeInternal() {
		// "设备被关闭" :
		setStatusCode(-504);
		
		if (mBleService != null) {
			boolean _isOpen = mBleService.isConnected();
			if (_isOpen) {
				// beforeClose runs only while still connected; its errors are logged so that
				// mBleService.close() still runs.
				try {
					this.beforeClose();
				} catch(Exception ex) {
					Log.e(TAG, "Error before close: " + ex.getMessage() );
				}
			}
			
			try {
				// The service object is kept in the field, so the next open() reconnects through
				// the same instance.
				mBleService.close();
			} catch(Exception ex) {
				Log.e(TAG, "Error when close: " + ex.getMessage() );
			}
		}
	}

	/**
	 * @return the interval ms to check port opened status if not opened
	 */
	public long getCheckBleServiceInterval() {
		return _bleServCheckInterval;
	}

	/**
	 * set the timer to ensure port opened until {@link #close()}
	 * <p>if not opened, open it automatically </p>
	 * <p><strong>attention: </strong>be sure to call {@link #close()} when not used!</p>
	 * @param interval the time (ms) to check port opened after open [greater than zero valid]
	 * @param timeout the time (ms) after which the timer stops retrying while disconnected [greater than zero valid]
	 */
	public void setCheckBleServiceOpened(long interval, long timeout) {
		// close timer
		if (_bleServTimer != null) {
			// Any earlier check timer is cancelled first, so at most one check timer exists per
			// driver.
			this.stopTimerCommand(_bleServTimer);
			_bleServTimer = null;
		}
		
		_bleServCheckInterval = interval;
		_bleServTimeout = timeout;
		// The timeout count restarts on every reconfiguration.
		_lastOpeningTime = 0;
		if (_bleServCheckInterval > 0) {
			// (re-)open timer
			_bleServTimer = new Timer(true);
			_bleServTimer.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							// While disconnected with a timeout set, the first tick records the
							// time and later ticks compare against it; e.g. with interval 1000 and
							// timeout 5000, counting starts at about 1 s and the timer cancels
							// itself on the tick at about 6 s.
							if (	_bleServTimeout > 0
								&&
									(	mBleService == null 
									||	mBleService.isDisconnected()
									)
								) 
							{
								// 自动检查连接超时
								if (_lastOpeningTime == 0) {
									_lastOpeningTime = System.currentTimeMillis();
								} else if (System.currentTimeMillis() - _lastOpeningTime >= _bleServTimeout) {
									// 超时自动取消
									stopTimerCommand(_bleServTimer);
									_bleServTimer = null;
									return;
								}
							} else if (isConnected()) {
								// Reaching the connected state resets the count, so each
								// disconnected period gets its own timeout.
								_lastOpeningTime = 0;
							}
							// Called on every tick that was not cancelled; doOpen returns at once
							// when already connected or connecting.
							doOpen();
						}
					}, _bleServCheckInterval, _bleServCheckInterval);
		}
	}
	
	@Override
	public void setTimer(String timerCmdText, long interval) {
		// Null or empty text yields null bytes, which stops the command timer without starting a
		// new one.
		byte[] cmdData = null;
		if (null != timerCmdText && timerCmdText.length() > 0) {
			cmdData = getBytes(timerCmdText);
		}
		this.setTimer(cmdData, interval);
	}
	
	@Override
	public void setTimer(byte[] timerCmdBytes, long interval) {
		// The old timer is always cancelled; the new bytes and interval are stored even if no
		// timer starts, so a later open() can use them.
		this.stopTimerCommand(_cmdTimer);
		this._cmdTimer = null;
		
		this._timerCmdBytes = timerCmdBytes;
		this._cmdInterval = interval;
		if (	timerCmdBytes != null
			&&	timerCmdBytes.length > 0
			&&	interval > 0
			&&	this.isOpen()
			) 
		{
			this.startTimerCommand();
		}
	}
	
	public byte[] getTimerCommand() {
		return _timerCmdBytes;
	}

	private void startTimerCommand() {
		// The first command is sent immediately (delay 0), then every _cmdInterval ms; ticks while
		// the device is not open send nothing, and write errors are only logged.
		if (_cmdInterval > 0L && _timerCmdBytes != null && _timerCmdBytes.length > 0) {
			_cmdTimer = new Timer(true);
			_cmdTimer.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							if (isOpen()) {
								try {
									write(_timerCmdBytes);
								} catch (Exception ex) {
									Log.e(TAG, ex.getMessage());
								}
							}
						}
					}, 0L, _cmdInterval);
		}
	}

	private void stopTimerCommand(Timer timer) {
		if (null != timer) {
			try {
				// Only cancels the timer; callers must clear their own field.
				timer.cancel();
			} catch (Exception ex) {
				Log.e(TAG, "Can't stop timer " + timer + ": " + ex.getMessage() + "\n" + ex);
			}
		}
	}

	/**
	 * get cached status code
	 * @return the latest status code
	 */
	@Override
	public int getStatusCode() {
		// The sentinel -999 becomes 0 the first time the device is seen open; any other code stays
		// until setStatusCode replaces it.
		if (    (_lastState == -999) 
			&&  (this.isOpen()) ) 
		{
			_lastState = 0;
		}
		return _lastState;
	}

	/**
	 * get last status time
	 * @return the time the status code was last set
	 */
	public Date getStatusTime() {
		return _lastStateTime;
	}

	/**
	 * 设置状态码，同时记录时间
	 * @param code status code
	 */
	protected void setStatusCode(int code) {
		_lastState = code;
		_lastStateTime = new Date();
	}
	
	@Override
	public Map<Object, String> getAllStatus() {
		// Key 200 acts as a marker: if the parent's map already contains it, nothing is added;
		// otherwise this driver's codes and descriptions are put, replacing any same keys.
		Map<Object, String> states = super.getAllStatus();
		if (!states.containsKey(200)) {
			states.put(0, "正常");
			states.put(201, "成功连接设备");
			states.put(202, "成功连通设备");
			states.put(205, "成功接收数据中");
			states.put(210, "处理接收到的数据时出现错误");
			states.put(-500, "检测设备参数配置错误");
			
			states.put(-503, "无法初始化蓝牙服务");
			states.put(-504, "设备被关闭");
			
			states.put(-505, "无法连接设备");
			
			states.put(-507, "意外关闭设备(如被拔掉或设备关机)");
			states.put(-508, "设备被拔掉或设备关机");
			states.put(-509, "无法关闭设备");
			
			states.put(-510, "接收数据时出现错误");
			states.put(-511, "接收数据时蓝牙连接被断开");
			states.put(-512, "发送数据时出现错误");

			states.put(-999, "未知");
		}
		return states;
	}
	
	@Override
	public IPropertyProvider getPropertyProvider() {
		return _config;
	}

	@Override
	public void setPropertyProvider(IPropertyProvider config) {
		if (config == null) {
			// null restores the shared DeviceConfig instance instead of storing null.
			_config = DeviceConfig.getInstance();
		} else {
			_config = config;
		}
	}

	@Override
	public String getString(byte[] data) {
		// data must not be null here, because data.length is read before the call.
		return getString(data, 0, data.length);
	}

	@Override
	public String getString(byte[] data, int offset, int count) {
		// The first two characters of PortsUtil's hex output are dropped before the text is
		// returned.
		return PortsUtil.toHexString(data, offset, count).substring(2);
	}

	@Override
	public byte[] getBytes(String cmd) {
        // null yields an empty array, so write(String) with null sends zero bytes instead of
        // failing here.
        return (cmd == null) ? new byte[0] : PortsUtil.fromHexString(cmd);
	}

	/**
	 * 将字节转换为无符号整数
	 * @param b the byte
	 * @return unsigned value of the byte
	 */
	public static int parseInt(byte b) {
        // Masking removes sign extension, e.g. the byte -1 becomes 255.
        return (b & 0xFF);
	}
	
	/**
	 * 将字节转换为unsigned short(ISO C99)
	 * @param hi high byte
	 * @param lo low byte
	 * @return unsigned value of both bytes
	 */
	public static int parseInt(byte hi, byte lo) {
		// Big-endian combination, e.g. hi 0x12 and lo 0xFF give 255 + (0x12 << 8) = 255 + 4608 =
		// 4863.
		return 0 
			+ parseInt(lo)
			+ (parseInt(hi) << 8);
	}
	
	private String getDeviceName() {
		// Fallback label used in log lines when no device info is available.
		String name = "未知设备";
		IDevice info = this.getDeviceInfo();
		if (info != null) name = info.getName();
		return name;
	}
	
	/**
	 * get the byte data last being sent send
	 * @return the byte data last being sent
	 */
	public byte[] getLastSentData() {
		return _lastSentData;
	}
	
	/**
	 * get the time last data sent
	 * @return the time (millis) last data sent
	 */
	public long getLastSentDataTime() {
		return _lastSentTime;
	}
	
	/**
	 * get the time last data received
	 * @return the time (millis) last data received
	 */
	public long getLastReceivedDataTime() {
		return lastReceivedTime;
	}
	
	@Override
	public String[] Test() {
		throw new UnsupportedOperationException("未实现，请尽快实现该测试接口");
	}
	
	@Override
	public String[][] getParameters() {
		// base params
		return new String[][] {
			{ "bt_address", "蓝牙地址", "1", this.getProperty("bt_address") },
			{ "bt_name", "蓝牙名称", "1", this.getProperty("bt_name") },
			{ "bt_pin", "配对密码", "0", this.getProperty("bt_pin") },
			{ "bt_uuid", "蓝牙服务UUID", "0", this.getProperty("bt_uuid") },
			{ "bt_read_uuid", "蓝牙读特征属性 UUID", "0", this.getProperty("bt_read_uuid") },
			{ "bt_write_uuid", "蓝牙写特征属性 UUID", "0", this.getProperty("bt_write_uuid") },
		};
	}
	
	@Override
	public String getAddress() {
		return this.getProperty("bt_address");
	}
	
	@Override
	public void setAddress(String btMac) {
		// The connection is closed only if the address changes or is cleared; setting the same
		// address keeps it open.
		if (btMac == null || !btMac.equals(this.getAddress())) {
			this.close();
		}
		
		_setPropertyInternal("bt_address", btMac);
	}

	@Override
	public boolean isSuitedForBTDevice(String btName) {
		// Exact, case-sensitive match against bt_name; null never matches.
		return ((btName != null) && btName.equals(getBTName()));
	}
	
	@Override
	public String getBTName() {
		return this.getProperty("bt_name");
	}
	
	@Override
	public void setBTName(String btName) {
		_setPropertyInternal("bt_name", btName);
	}
	
	@Override
	public String getBTPin() {
		return this.getProperty("bt_pin");
	}
	@Override
	public void setBTPin(String pin) {
		_setPropertyInternal("bt_pin", pin);
	}

	@Override
	public String getUUID() {
		// Used as a prefix against the lowercased service UUID, so a configured value must be
		// lowercase to match; onServicesDiscovered overwrites it with the full discovered service
		// UUID.
		return this.getProperty("bt_uuid", "0000fff0");
	}
	
	@Override
	public void setUUID(String uuid) {
		_setPropertyInternal("bt_uuid", uuid);
	}
	
	protected String getReadUUID() {
		return this.getProperty("bt_read_uuid", "0000fff1");
	}
	
	protected String getWriteUUID() {
		return this.getProperty("bt_write_uuid", "0000fff2");
	}
	
	@Override
	public String getMachineNo() {
		return this.getAddress();
	}
	
	@Override
	public int getDiscoveryMode() {
		return 0;
	}
	
	@Override
	public IBTDeviceDriver getBTDeviceDriver(String btVersion) {
		return null;
	}
	
	@Override
	public int getQos(String btVersion) {
		// Versions starting with "4" test bit value 2 of getComType, all others bit value 1; e.g.
		// a com type of 3 gives 1 for both. btVersion must not be null.
		return (btVersion.startsWith("4"))
				?	(
							(this.getComType() & 2) <= 0
					?	0 // 不支持蓝牙4.0
					:	1
					)
				:	(
							(this.getComType() & 1) <= 0
					?	0 // 不支持蓝牙2.0
					:	1
					)
				;
	}
	
	@Override
	public Properties getPortProps() {
		if (this._props == null) {
			// The empty cache is assigned before getParameters runs, so the getProperty calls made
			// inside see a non-null cache and fall back to the parent instead of recursing back
			// into this method.
			this._props = new Properties();
			
			// copy default params
			String[][] defParams = this.getParameters();
			if (defParams != null && defParams.length > 0) {
				for (String[] one : defParams) {
					String name = one[0];
					String val = this.getProperty(name);
					if (val != null) {
						this._props.setProperty(name, val);
					}
				}
			}
			
			// finally,
			// check force params : 
			//   bt_address, bt_name, bt_pin, bt_uuid, bt_read_uuid, bt_write_uuid
			String[] names = new String[] { "bt_address", "bt_name", "bt_pin", "bt_uuid", "bt_read_uuid", "bt_write_uuid" };
			// Makes sure the six connection keys are copied even if a subclass's getParameters
			// leaves some out; keys whose value is null stay absent.
			for (String oneName : names) {
				if (!this._props.containsKey(oneName)) {
					String val = this.getProperty(oneName);
					if (val != null) {
						this._props.setProperty(oneName, val);
					}
				}
			}
		}
		return this._props;
	}
	
	@Override
	public String getProperty(String key) {
		// The cache is checked first and the parent's getProperty only when the key is absent, so
		// values set through the setters here take precedence.
		if (this._props == null) this._props = getPortProps();
		
		String val = this._props.getProperty(key);
		if (val == null) {
			val = super.getProperty(key);
		}
		return val;
	}
	
	private void _setPropertyInternal(String name, String value) {
		// check property
		if (this._props == null) this._props = this.getPortProps();
		
		// A null value removes the key, so later reads fall back to the parent's getProperty
		// again.
		if (value == null) {
			this._props.remove(name);
		} else {
			this._props.setProperty(name, value);
		}
	}
	
	@Override
	public void setDataReceivedEventHandler(IDataReceivedEventHandler handler) {
		this._callback_handler = handler;
	}
	
	@Override
	public void setDataReceivedEventHandler(IByteReceivedEventHandler handler) {
		this._callback_byteHandler = handler;
	}
	
	@Override
	public void setDataStreamListener(IDataStreamListener listener) {
		this._callback_streamListener = listener;
	}

	/**
	 * 当从蓝牙特征属性接收到数据时，将调用本方法，并将数据分发给已注册的回调。
	 * @param bgc the characteristic the data came from
	 * @param data the received bytes
	 * @param size the count of received bytes
	 */
	protected void onDataReceived(BluetoothGattCharacteristic bgc, byte[] data, int size) {
		// Empty chunks are ignored entirely: they change neither the status nor the receive time.
		if (size <= 0) return;
		try {
			// Compared before lastReceivedTime is updated: a partial frame left buffered followed
			// by a gap of, e.g., 12 s is dropped instead of being joined to the new chunk.
			if ((_buff.size() > 0) && (System.currentTimeMillis() - lastReceivedTime > 10 * 1000)) {
				_buff.reset(); // 清除缓存
			}
			lastReceivedTime = System.currentTimeMillis();
			
			// 更改设备状态
			// "成功接收数据中...." :
			setStatusCode(205);
			
			if (_callback_streamListener != null) {
				_callback_streamListener.onRead(this, data, size);
			}
			
			// Base default is false, so unless a subclass opts in, every chunk is handed to the
			// callbacks whole.
			if (isCachedReceivedData()) {
				onDataReceived(data, size);
			} else {
				// check received data (long time procedure maybe)
				try {
					// On this path the returned frame bounds are ignored; checkReceivedData runs
					// only for its side effects, and its exceptions are logged so the callbacks
					// still run.
					this.checkReceivedData(data, size);
				} catch (Exception ex) {
					Log.e(TAG, "Error when checkReceivedData: " + ex.toString());
				}
				
				if (_callback_byteHandler != null) {
					_callback_byteHandler.dataReceived(data, 0, size);
				}
				if (_callback_handler != null) {
					String text = getString(data, 0, size);
					_callback_handler.dataReceived(text);
				}
				
				if (DEBUG) {
					String dataText = getDeviceInfo().getModel();
					String comRecText = getString(data, 0, size);
					
					Log.d(TAG, "Received data from " + dataText + ": [" + comRecText + "]");
				}
			}
		} catch (Exception e) {
			// 数据通信中发生异常，表明连接错误或接受异常数据
			// "处理接收到的数据时出现错误" :
			setStatusCode(210);
			
			// Any other failure, including from a callback, sets 210 and is reported through
			// onError with that code.
			Log.e(TAG, "Error when onDataReceived data " + PortsUtil.toHexString(data, 0, size) + ": ", e);
			this.onError(getStatusCode(), e);
		}
	}
	
	/**
	 * 检验收到的数据，并发送到业务解析
	 * 
	 * <p>新到的数据会与{@link #_buff}中缓存的上一次剩余数据合并后，交由
	 * 	{@link #checkReceivedData(byte[], int) checkReceivedData} 判断：</p>
	 * 	<ul>
	 * 	<li>返回{@code null}：数据不完整，缓存等待后续数据</li>
	 * 	<li>返回长度不小于2的数组：{@code [起始位置, 长度]}为有效数据，分发给回调</li>
	 * 	<li>其他：丢弃数据并清空缓存</li>
	 * 	</ul>
	 */
	private void onDataReceived(byte[] data, int size) {
		byte[] buffData = null; // 缓存与本次数据合并后的数据
		int[] result;
		try {
			// 前一次解析剩余数据处理
			if (_buff.size() > 0) {
				// The new chunk is appended before checking, so on a null result the guard below
				// must not append it a second time.
				_buff.write(data, 0, size);
				buffData = _buff.toByteArray();
				result = checkReceivedData(buffData, buffData.length);
			} else {
				result = checkReceivedData(data, size);
			}
			
			// 按合法性处理
			int startIndex = -1, length = 0;
			int checkReceivedDataCode;
			if (result == null) {
				// 数据不完整，继续缓存
				checkReceivedDataCode = 1;
				
				// 保存本次新附加的数据
				if (buffData == null) {
					_buff.write(data, 0, size);
				}
			} else if (result.length >= 2) {
				// 合法
				checkReceivedDataCode = 0;
				
				// 清空之前缓存
				_buff.reset();
				
				startIndex = result[0];
				length = result[1];
				// E.g. 3 buffered bytes plus 5 new form an 8-byte array; a result of {2, 4} gives
				// endIndex 6, bytes 2..5 are dispatched and bytes 6..7 are buffered again.
				int endIndex = startIndex + length;
				
				// 保存剩余数据
				if (buffData == null) {
					// 未检测之前缓存
					if (size > endIndex) {
						_buff.write(data, endIndex, size - endIndex);
					}
				} else if (buffData.length > endIndex) {
					_buff.write(buffData, endIndex, buffData.length - endIndex);
				}
			} else {
				// 不合法
				checkReceivedDataCode = 2;
				
				// 清空之前缓存
				_buff.reset();
			}
			
			if (checkReceivedDataCode == 0) {
				// 有效数据位于 validData 的 [startIndex, startIndex + length)
				byte[] validData = data;
				if (buffData != null) {
					validData = buffData;
				}
				String validText = null;
				
				// handle
				if (_callback_byteHandler != null) {
					_callback_byteHandler.dataReceived(validData, startIndex, length);
				}
				if (_callback_handler != null) {
					validText = getString(validData, startIndex, length);
					_callback_handler.dataReceived(validText);
				}
				
				if (DEBUG) {
					StringBuilder sb = new StringBuilder("Received data from ")
											.append(getDeviceInfo().getModel()).append(" with Check Code=" + checkReceivedDataCode)
											.append(": [").append(getString(data, 0, size)).append("]");
					if (validData == data && startIndex == 0 && length == size) {
						// 整个数据都是合法数据
						sb.append(" - valid");
					} else {
						if (validText != null) {
							sb.append(", valid data [").append(validText).append("]");
						} else {
							sb.append(", valid data [").append(getString(validData, startIndex, length)).append("]");
						}
						if (validData == buffData && (startIndex != 0 || length != buffData.length)) {
							// 缓存选择了部分数据
							sb.append(", total buffered [" + getString(buffData) + "]");
						}
					}
					Log.d(TAG, sb.toString());
				}
			} else if (checkReceivedDataCode == 2) {
				Log.i(TAG, "Discard received hex data [" + PortsUtil.toHexString(data, 0, size).substring(2) + "]");
			} else if (DEBUG) {
				// 1: 数据不完整，打印本次数据和全部缓存
				Log.i(TAG, new StringBuilder("Received hex data [")
								.append(PortsUtil.toHexString(data, 0, size).substring(2)).append("], total buffered [")
								.append(getString(buffData == null ? _buff.toByteArray() : buffData))
								.toString() );
			} else {
				Log.i(TAG, "Received hex data [" + PortsUtil.toHexString(data, 0, size).substring(2) + "]");
			}
			
			// 有效数据之后的剩余数据立即再检验
			if (checkReceivedDataCode == 0 && length > 0 && _buff.size() > 0) {
				byte[] rest = _buff.toByteArray();
				_buff.reset();
				onDataReceived(rest, rest.length);
			}
			
		} catch (Exception e) {
			if (size == 0) {
				if (this.isOpen()) {
					// -510="接收数据时出现错误";
					this.setStatusCode(-510);
				} else {
					// -511="接收数据时蓝牙连接被断开";
					this.setStatusCode(-511);
				}
			} else {
				// 处理接收到的数据时出现错误
				this.setStatusCode(210);
			}
			
			Log.e(TAG, "Error when onDataReceived data " + ((size > 0 && data != null) ? PortsUtil.toHexString(data, 0, size) : "null") + ": ", e);
			this.onError(getStatusCode(), e);
		}
	}

	/**
	 * cache receivedData data and analyze it when parse protocol<br>
	 * <p>如果启用本功能，接收到的数据会先缓存，并由 {@link #checkReceivedData(byte[], int)
	 * 	checkReceivedData} 判断完整性后再提交给回调，子类可使用
	 * 	{@link #getBufferedData()} 方法获取缓存数据</p>
	 * @return true cahced received data othwerwise false
	 * @see #getBufferedData()
	 */
	protected boolean isCachedReceivedData() {
		// Override to return true to enable frame assembly through the buffer and
		// checkReceivedData.
		return false;
	}
	
	/**
	 * get current all received data stream
	 * @return all received data stream
	 */
	protected byte[] getBufferedData() {
		// Returns a copy of the buffer, so changing it does not alter the buffered bytes.
		return _buff.toByteArray();
	}
	
	/**
	 * 检测接收到的数据合法性
	 * <p>默认返回{@code {0, size}}，表示整个数据都合法</p>
	 * @param data the received bytes
	 * @param size the valid length of received bytes
	 * @return  <ul>
	 * 			<li>{@code null}：数据不完整，需缓存等待后续数据</li>
	 * 			<li>长度小于2的数组：数据不合法，将被丢弃</li>
	 * 			<li>长度不小于2的数组：{@code int[0]} 为有效数据的起始位置，{@code int[1]} 为有效数据的长度</li>
	 * 			</ul>
	 */
	@Override
	public int[] checkReceivedData(byte[] data, int size) {
		// Default {0, size}: the whole chunk is one valid frame.
		int[] ret = new int[2]; // {0, size};
		ret[1] = size;
		return ret;
	}
	
	// --------------------------------------------------------------------------------- //
	
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // STATE_CONNECTED only records 201; onOpen waits for service discovery. Other states apart
        // from disconnected are ignored while a service exists.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
			// "成功连接设备" :
        	setStatusCode(201);
        	
            Log.i(TAG, getDeviceName() + "  成功连接蓝牙 " + getBTName() + " (准备查询服务 ...)" );
        } else if (mBleService == null || newState == BluetoothProfile.STATE_DISCONNECTED) {
        	// "设备被关闭" :
        	setStatusCode(-504);
        	
            Log.i(TAG, getDeviceName() + " 断开蓝牙连接 " + getBTName() + " (" + this.getClass().getSimpleName() + ")" );
            
            onClose();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
    	// The status argument is not checked; all services the gatt reports are scanned.
    	for(BluetoothGattService btGattService : gatt.getServices()) {
			List<BluetoothGattCharacteristic> list = btGattService.getCharacteristics();
			Log.i(TAG, "扫描到服务 " + btGattService.getUuid());
			
			for(BluetoothGattCharacteristic btGattCharacteristic : list) {
				Log.i(TAG, "扫描到特征属性 " + btGattCharacteristic.getUuid());
				// One characteristic can count as both read and write if it matches both prefixes.
				if (this.isReadCharacteristic(btGattService.getUuid().toString(), btGattCharacteristic.getUuid().toString()) ) {
					int prop = btGattCharacteristic.getProperties();
					Log.i(TAG, "扫描到读特征属性 " + btGattCharacteristic.getUuid() + " (getProperties(): 0x" + Integer.toHexString(prop) + ")");
					
					// Notify is preferred over indicate; the service receives mode 1 or 2
					// respectively, and a characteristic with neither still becomes the default
					// read target.
					if ((prop & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
						// 打开通知功能
						getBluetoothLeService().setCharacteristicNotification(btGattCharacteristic, true, 1);
					} else if ((prop & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
			            getBluetoothLeService().setCharacteristicNotification(btGattCharacteristic, true, 2);
					}
					
					// The last matching characteristic becomes the default target for read().
					this.mLastReadUUID = btGattCharacteristic.getUuid().toString();
					this._readCharacteristics.put(mLastReadUUID, btGattCharacteristic);

					// The full service UUID replaces the configured prefix in the property cache,
					// so later matching requires this exact service.
					this.setUUID(btGattService.getUuid().toString());
				}
				if (this.isWriteCharacteristic(btGattService.getUuid().toString(), btGattCharacteristic.getUuid().toString()) ) {
					Log.i(TAG, "扫描到写特征属性 " + btGattCharacteristic.getUuid());
					
					this.mLastWriteUUID = btGattCharacteristic.getUuid().toString();
					this._writeCharacteristics.put(mLastWriteUUID, btGattCharacteristic);
					
					this.setUUID(btGattService.getUuid().toString());
				}
			}
		}

        if (DEBUG)
			Log.d(TAG, getDeviceName() +" 成功连接 " + getBTName() + " (实现类：" + this.getClass().getName() + ", 特征属性: 读=" + this._readCharacteristics + ", 写=" + this._writeCharacteristics + ")" );
		else
			Log.i(TAG, getDeviceName() +" 成功连接 " + getBTName() + " (实现类：" + this.getClass().getName() + ", 特征属性: 读 " + this._readCharacteristics.size() + ", 写 " + this._writeCharacteristics.size() + ")" );
        // "成功连通设备" :
        setStatusCode(202);
        // onOpen runs 200 ms later on the service's handler and only if the device is still
        // connected by then.
        mBleService.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isOpen()) onOpen();
			}
		}, 200);
        
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    	if (_callback_streamListener != null) {
    		// Reports the characteristic's current value whatever the write status was.
    		_callback_streamListener.onWrite(this, characteristic.getValue());
    	}
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    	// Failed reads are dropped silently.
    	if (status == BluetoothGatt.GATT_SUCCESS) {
    		byte[] data = characteristic.getValue();
	    	if (data != null) {
	    		_asynPostDataReceived(characteristic, data);
	    	}
    	}
    }
    
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    	byte[] data = characteristic.getValue();
    	if (data != null) {
    		_asynPostDataReceived(characteristic, data);
    	}
    }
    
    private void _asynPostDataReceived(BluetoothGattCharacteristic characteristic, byte[] data) {
    	// 异步处理
    	try {
    		// Processing is moved onto the service's handler, so parsing and callbacks run there
    		// instead of on the GATT callback thread.
    		mBleService.getHandler().post(new Runnable() {
    			@Override
    			public void run() {
    				onDataReceived(characteristic, data, data.length);
    			}});
    	} catch(Throwable t) {
    		// If posting fails, for example because mBleService is null, the data is processed
    		// synchronously on the calling thread.
    		Log.e(TAG, "Error when get Handler of mBleService in onDataReceived() callback", t);
    		try {
    			onDataReceived(characteristic, data, data.length);
    		} catch(Exception ex) {
    			Log.e(TAG, "Unhandled exception in onDataReceived() callback", ex);
    		}
    	}
    }

    @Override
    public void onDescriptorRead (BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    public void onDescriptorWrite (BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    public void onReliableWriteCompleted (BluetoothGatt gatt, int status) {
    }

    @Override
    public void onReadRemoteRssi (BluetoothGatt gatt, int rssi, int status) {
    }
	
	@Override
	public boolean isReadCharacteristic(String serviceUUID, String characteristicUUID) {
		// Only the discovered UUIDs are lowercased; the configured prefixes are compared as
		// stored.
		return (    serviceUUID.toLowerCase().startsWith(getUUID())
				&&  characteristicUUID.toLowerCase().startsWith(getReadUUID())
				);
	}
	
	@Override
	public boolean isWriteCharacteristic(String serviceUUID, String characteristicUUID) {
		return (    serviceUUID.toLowerCase().startsWith(getUUID())
				&&  characteristicUUID.toLowerCase().startsWith(getWriteUUID())
				);
	}

	public Map<String, BluetoothGattCharacteristic> getReadCharacteristics() {
		return this._readCharacteristics;
	}
	
	public Map<String, BluetoothGattCharacteristic> getWriteCharacteristics() {
		return this._writeCharacteristics;
	}
	
	protected BluetoothGattCharacteristic findCharacteristic(
			String characteristicUUID,
			Map<String, BluetoothGattCharacteristic> _characteristics
			) 
	{
		BluetoothGattCharacteristic one = null;
		
		// Nothing is returned while the map is empty or the device is not open, so read() and
		// write() fail quietly before discovery.
		if (	_characteristics.isEmpty()
			|| (!this.isOpen())
			) 
		{
			// nothing todo
		} else {
			String s = characteristicUUID.toLowerCase();
			// An exact key lookup first, then a prefix scan; e.g. the default "0000fff1" matches a
			// discovered full UUID string beginning with it. The first match in map order wins.
			one = _characteristics.get(s);
			if (one == null) {
				// fall back to a prefix match on the characteristic UUID
				for (BluetoothGattCharacteristic bgc : _characteristics.values()) {
					if (bgc.getUuid().toString().startsWith(s)) {
						one = bgc;
						break;
					}
				}
			}
		}
		
		return one;
	}
	
	@Override
	public boolean read() {
		return this.read(null);
	}
	
	@Override
	public boolean read(String characteristicUUID) {
		if (characteristicUUID == null || characteristicUUID.length() == 0) {
			characteristicUUID = this.mLastReadUUID;
		}
		
		BluetoothGattCharacteristic characteristic;
		characteristic = this.findCharacteristic(characteristicUUID, this._readCharacteristics);
		
		// true only means the read was started; the value arrives later through
		// onCharacteristicRead.
		return (characteristic == null) ? false : getBluetoothLeService().readCharacteristic(characteristic);
	}
	
	@Override
	public final void write(String command) throws IOException {
        // Hex text is converted by getBytes; null becomes an empty array.
        byte[] bytes = getBytes(command);
        this.write(bytes);
    }
	
	@Override
	public void write(byte[] data) {
		this.write(null, data);
	}
	
	@Override
	public void write(String characteristicUUID, byte[] data) {
		try {
			if (characteristicUUID == null || characteristicUUID.length() == 0) {
				characteristicUUID = this.mLastWriteUUID;
			}
			
			BluetoothGattCharacteristic characteristic;
			characteristic = this.findCharacteristic(characteristicUUID, this._writeCharacteristics);
			
			// With no matching characteristic the call does nothing, and the last-sent record is
			// left unchanged.
			if (characteristic != null) {
				// 记录发送数据
				_lastSentData = data;
				_lastSentTime = System.currentTimeMillis();
				
				characteristic.setValue(data);
				// The write result is not checked; completion is reported through
				// onCharacteristicWrite.
				getBluetoothLeService().writeCharacteristic(characteristic);
			}
		} catch (Exception ex) {
			// -512="发送数据时出现错误"
			onError(-512, ex);
		}
	}
}
