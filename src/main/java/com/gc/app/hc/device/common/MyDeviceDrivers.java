/*
 * Keeps one lazily built, process-wide driver list and lets more drivers be added at runtime.
 * getCustomDeviceDrivers fills the list on first call, adding the BLE-only drivers only when
 * Bluetooth LE is supported. registerDeviceDriver appends to that same list, rejects a second
 * driver of an already listed class, and passes the new driver to DeviceDriverManager once that
 * manager is initialized.
 */
package com.gc.app.hc.device.common;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;

import com.gc.app.common.app.ApplicationBase;
import com.gc.app.hc.device.ba.YM_M1302.M1302ScaleDeviceDriver;
import com.gc.app.hc.device.ba.iwell_scale.IWellScaleDeviceDriver;
import com.gc.app.hc.device.ba.latin_s2.DualSPPDeviceDriver;
import com.gc.app.hc.device.ba.mi.MiScaleDeviceDriver;
import com.gc.app.hc.device.bf.pts_ccpa.CCPADeviceDriver;
import com.gc.app.hc.device.bf.pts_ccpa.CCPADeviceDriverBle;
import com.gc.app.hc.device.bp.abp_u80b.U80BDeviceDriver;
import com.gc.app.hc.device.bp.hc503.HC503BDeviceDriver;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册设备信息
 *
 * @see DeviceDriverManager
 *
 *
 */
public class MyDeviceDrivers {
	/**
	 * Null until the first getCustomDeviceDrivers call; later calls return this same mutable list.
	 */
	private static ArrayList<IDeviceDriver> _driverList = null;
	@SuppressLint("NewApi")
	public static synchronized List<IDeviceDriver> getCustomDeviceDrivers() {
		if(_driverList == null) {
			_driverList = new ArrayList<IDeviceDriver>();
			//注册设备驱动
			_driverList.add(new IWellScaleDeviceDriver());
			_driverList.add(new DualSPPDeviceDriver());
			_driverList.add(new M1302ScaleDeviceDriver());
			_driverList.add(new U80BDeviceDriver());
			_driverList.add(new HC503BDeviceDriver());
			if(isSupportBle()){
				_driverList.add(new CCPADeviceDriverBle());
			}
			_driverList.add(new CCPADeviceDriver());
			if(isSupportBle()){
				_driverList.add(new MiScaleDeviceDriver());
			}
		}
		return _driverList;
	}

	public static boolean registerDeviceDriver(IDeviceDriver driver){
		if(driver != null) {
			List<IDeviceDriver> customDrivers = getCustomDeviceDrivers();
			for(IDeviceDriver d : customDrivers){
				// Duplicates are found by class name, so two instances of one driver class are
				// never both registered.
				if(driver.getClass().getName().equals(d.getClass().getName())){
					return false;
				}
			}
			_driverList.add(driver);
			// When the manager is already initialized, the new driver's info is registered with it
			// straight away.
			if(DeviceDriverManager.getInstance().isInitialized()){
				DeviceDriverManager.getInstance().registerDeviceInfo(driver);
			}
			return true;
		}
		return false;
	}
	@SuppressLint("NewApi")
	public static boolean isSupportBle(){
		// Requires API 18 (JELLY_BEAN_MR2) or higher and the Bluetooth LE system feature.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
        		ApplicationBase.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
}
