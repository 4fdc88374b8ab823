/*
 * Watches Bluetooth system broadcasts and BLE scan results, and matches each discovered device to
 * one of the monitor adapter's supported Bluetooth drivers by name and transport. On a match it
 * may switch the adapter to that driver and record the new address. It may also remove stale
 * bonds, and then either reports the device through ScanDeviceListener or starts bonding. Later
 * bond-state broadcasts report devices recorded in foundDriverList, and a finished discovery with
 * no match calls scanOver. The constructor registers the receiver, so the listener should be set
 * before any discovery event arrives, because the handler calls it without a null check.
 */
package com.gc.app.hc.device.bluetooth.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.gc.app.hc.device.adapter.MonitorBaseAdapter;
import com.gc.app.hc.device.bluetooth.BTHelper;
import com.gc.app.hc.device.bluetooth.IBTDeviceDriver;
import com.gc.app.hc.device.bluetooth.IBleDeviceDriver;
import com.gc.app.hc.device.common.IDeviceDriver;

import java.util.HashMap;
import java.util.Set;

@SuppressLint("NewApi")
public class BluetoothScanDevice {

	private String TAG = this.getClass().getSimpleName();
	
	public interface ScanDeviceListener{
		void foundDevice(BluetoothDevice dev, IBTDeviceDriver driver);

		void scanOver();
	}

	private BluetoothDevice foundDevice;
	private ScanDeviceListener mFinishScanListener;
	/**
	 * Maps a device address to the adapter's driver at the moment that device matched; bond-state
	 * changes are reported only for addresses found here, and both register and unRegister empty
	 * it.
	 */
	private HashMap<String,IBTDeviceDriver> foundDriverList=new HashMap<String, IBTDeviceDriver>(); 
	private Context mContext;
	private BluetoothAdapter mBtAdapter;
	private IntentFilter intentfilter;              // intent过虑器
	
	private MonitorBaseAdapter monitorAdapter;
	/**
	 * Pairing attempt toggle: each BOND_BONDING flips it between 0 and 1, BOND_BONDED resets it to
	 * 0, and a BOND_NONE seen while it is 1 triggers one more createBond.
	 */
	private int iPairTimes=0;
	/**
	 * Set when any driver matched during the current discovery and cleared on
	 * ACTION_DISCOVERY_FINISHED, so scanOver fires only for a discovery that found nothing.
	 */
	private boolean isFindDevice=false;
	/**
	 * Held as Object and created lazily, only on API 18 (JELLY_BEAN_MR2) or later; below that
	 * getBLeScanCallback returns null.
	 */
	private Object mLeScanCallback=null;	
	
	public BluetoothScanDevice(Context context,MonitorBaseAdapter adapter) {
		this.mContext = context;
		this.monitorAdapter=adapter;
		this.mBtAdapter = monitorAdapter.getBluetoothAdapter();
		
		register();
	}
	
	public Object getBLeScanCallback(){
		if(mLeScanCallback==null && android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
			// Each LE scan result is wrapped in a synthetic ACTION_FOUND intent carrying a BLE
			// boolean flag and passed straight to onReceiveBtEvent, on the scan callback's thread
			// rather than through a broadcast.
			mLeScanCallback=new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
					Intent intentFound = new Intent(BluetoothDevice.ACTION_FOUND);
					intentFound.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
					intentFound.putExtra("", true);
					onReceiveBtEvent(mContext,intentFound);
				}
			};
			
		}
		return mLeScanCallback;
	}
	
	public void setOnFindDeviceListener(ScanDeviceListener listener) {
		mFinishScanListener = listener;
	}
	
	public void register() {
		// The null filter doubles as the registered flag, so repeated calls register the receiver
		// only once until unRegister clears it.
		if (intentfilter == null) {
			intentfilter = new IntentFilter();
			intentfilter.addAction(BluetoothDevice.ACTION_FOUND); // 用BroadcastReceiver来取得搜索结果
			intentfilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			intentfilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			intentfilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			intentfilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			intentfilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			intentfilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			intentfilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
			
			foundDriverList.clear();
			mContext.registerReceiver(mReceiver, intentfilter);
		}
	}

	public void unRegister() {
		intentfilter = null;
		try {
			// Unregistering a receiver that is not registered throws, which is ignored so
			// unRegister can be called repeatedly.
			mContext.unregisterReceiver(mReceiver);
		} catch (Exception ex) {
		}
		
		foundDriverList.clear();
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveBtEvent(context, intent);
		}
	};
	
	private void onReceiveBtEvent(Context context, Intent intent) {
		String strAction = intent.getAction();

		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (device != null) {
			Log.w(TAG,strAction + ": " + device.getName() + " " + device.getAddress()
					+ "(BondState: " + device.getBondState() + ")");
		} else {
			Log.w(TAG,strAction);
		}
		
		// 搜索到一个设备后
		if (BluetoothDevice.ACTION_FOUND.equals(strAction)) {
			// Driver matching below relies on the device name, so nameless results are dropped.
			if (device.getName() == null) //有些设备从libs里面动态发现并不会返回名称
				return;
			
			// The flag is true only for intents built by the LE callback; real ACTION_FOUND
			// broadcasts read the default false.
			boolean isBleFound=intent.getBooleanExtra("", false);
			for(IDeviceDriver iDriver:monitorAdapter.supportedDrivers()) {
				if(!(iDriver instanceof IBTDeviceDriver)) continue;
				
				IBTDeviceDriver btDriver=(IBTDeviceDriver)iDriver;
				boolean isBleDriver=(btDriver instanceof IBleDeviceDriver);
				String DeviceName=btDriver.getBTName();
				if(!btDriver.isSuitedForBTDevice(device.getName())) continue;
				
				// Transport filter: a classic driver accepts a BLE-found device only if bit 2 of
				// its comType is set, and a BLE driver accepts a classic-found device only if bit
				// 1 is set, so a comType of 3 passes both ways.
				if(!isBleDriver && isBleFound && (btDriver.getComType() & 2)==0)
					continue; //当前扫描的是Spp选项，但Ble扫描到一个Ble asset
				if(isBleDriver && !isBleFound && (btDriver.getComType() & 1)==0)
					continue; //当前扫描的是Ble选项，但Spp扫描到一个Spp asset
				
				// In discovery mode 0, scanning stops at the first match and the adapter is
				// switched when its driver is missing or differs in class or model; btDriver is
				// then replaced by the adapter's new driver.
				if(btDriver.getDiscoveryMode()==0){
					BTHelper.getInstance().cancelDiscovery();
					if(monitorAdapter.getDeviceDriver()==null || 
					   monitorAdapter.getDeviceDriver().getClass()!=btDriver.getClass() ||
					   !btDriver.getDeviceInfo().getModel().equals(monitorAdapter.getDeviceModel())){
						monitorAdapter.setDeviceType(monitorAdapter.getDeviceType(), btDriver.getDeviceInfo().getModel());
						btDriver=(IBTDeviceDriver)monitorAdapter.getDeviceDriver();						
					}
				}				
				
				// Stores the adapter's current driver, which may differ from btDriver outside mode
				// 0.
				foundDriverList.put(device.getAddress(), (IBTDeviceDriver)monitorAdapter.getDeviceDriver()); 
				
				String oldAddress=btDriver.getAddress();
				String newAddress=device.getAddress();
				if(oldAddress==null || !oldAddress.equals(newAddress)){
					
					//删除所有以前已配对的但现在蓝牙地址不同了的设备
					//在Ble模式下不要执行
					if(!isBleDriver && !TextUtils.isEmpty(oldAddress)){
						try{			
							String myDeviceName=device.getName();
							
							Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
							for(BluetoothDevice remoteDevice : pairedDevices) {
								String remoteDeviceName=remoteDevice.getName();
								if(myDeviceName.equals(remoteDeviceName)) {
									String remoteAddress=remoteDevice.getAddress();
									if(!newAddress.equals(remoteAddress)){
										BluetoothUtils.removeBond(remoteDevice);
									}
								}
							}
						}catch(Exception e){
							Log.e(TAG, "Error when removeBond "+DeviceName+"("+oldAddress+")", e);
						}						
					}
					
					// Only mode 0 persists the new address into the driver and the saved
					// configuration.
					if (btDriver.getDiscoveryMode() == 0) {
						btDriver.setAddress(newAddress);
						
						monitorAdapter.saveConfig(btDriver.getDeviceInfo().getModel(), device); //保存配置信息
					}
				}
	
				boolean isDevicePaired=(device.getBondState()==BluetoothDevice.BOND_BONDED);						
				Log.i(TAG, "扫描到一台设备了："+isBleDriver+",bonded="+isDevicePaired+",name="+device.getName()+",address="+device.getAddress());
				isFindDevice=true;
				
				// BLE devices and already bonded devices are reported at once; an unbonded device
				// is only bonded here and is reported later by ACTION_BOND_STATE_CHANGED.
				if (isBleDriver || isDevicePaired) {
					foundDevice = mBtAdapter.getRemoteDevice(device.getAddress());							
					mFinishScanListener.foundDevice(foundDevice, btDriver); //直接返回
				} else if(device.getBondState() == BluetoothDevice.BOND_NONE){
					Log.w(TAG, "first bond device..."+device.getName());
					try {
						BluetoothUtils.createBond(device);
					} catch (Exception e) {
						Log.e(TAG, "Error when createBond "+DeviceName+"("+device.getAddress()+")", e);
					}
				}
				
				// Only the first matching driver handles a device.
				break;
			}
		}
		else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(strAction)) {//搜索结束
			
			if (!isFindDevice){
				Log.i(TAG, "scanOver isFindDevice="+isFindDevice);
				mFinishScanListener.scanOver();
			}
			
			Log.i(TAG, ""+isFindDevice);
			isFindDevice = false;
		} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(strAction)) {//配对状态改变
			Log.w(TAG,strAction + "");
			switch (device.getBondState()) {
			case BluetoothDevice.BOND_NONE://未配对/取消配对完成
				Log.w(TAG,device.getName() + "  " + device.getAddress());
				if (iPairTimes == 1) {
					try {
						Log.w(TAG, "second bond device...");
						BluetoothUtils.createBond(device);
					} catch (Exception e) {
						Log.e(TAG, "Error when bonding " + device.getName(), e);
					}
				}
				break;
			case BluetoothDevice.BOND_BONDING://正在配对中
				
				if (iPairTimes == 0) {
					iPairTimes = 1;
				}else {
					iPairTimes = 0;
				}
				Log.w(TAG,device.getName() + "  " + device.getAddress());
				break;
			case BluetoothDevice.BOND_BONDED://已经配对完成
				Log.w(TAG,device.getName() + "  " + device.getAddress());					
				iPairTimes = 0;
				break;
			default:
				break;
			}
			
			
			// Trace: NONE to BONDING sets the toggle to 1; a following NONE retries the bond and
			// returns here; the next BONDING sets it to 0, and BONDED then reports the device. Any
			// other change for a recorded address, including a NONE while the toggle is 0, is
			// reported.
			if(device.getBondState()==BluetoothDevice.BOND_NONE && iPairTimes==1){
				return; //第1次，不要理睬
			}
			
			if(!foundDriverList.containsKey(device.getAddress())) return;
		
			foundDevice = mBtAdapter.getRemoteDevice(device.getAddress());
			mFinishScanListener.foundDevice(foundDevice,foundDriverList.get(device.getAddress()));
		} else if (intent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
			
			// 只在API 14以下设置pin
			if (android.os.Build.VERSION.SDK_INT < 14) {
			
				if (device.getName() == null) //有些设备从libs里面动态发现并不会返回名称
					return;

				if(!monitorAdapter.needBluetooth()) return;
				
				IBTDeviceDriver btDriver=(IBTDeviceDriver)monitorAdapter.getDeviceDriver();
				if(!btDriver.isSuitedForBTDevice(device.getName())) return;//蓝牙名称不相符
				
				try {
					String pin = btDriver.getBTPin();
					if (pin != null && pin.length() > 0) {
						BluetoothUtils.setPin(device, pin);
						BluetoothUtils.createBond(device);

						BluetoothUtils.cancelPairingUserInput(device);
					}
				} catch (Exception e) {
					Log.e(TAG, "Error when paring "+device.getName(), e);
				}
			}
		}
	}
	
}
