/*
 * Wraps the device's default Bluetooth adapter behind a process-wide singleton.
 * getInstance(Context) picks an implementation class by reflection from the SDK level and the BLE
 * feature flag. It falls back to this base class when no class applies or construction fails.
 * Later callers use getInstance() or exit(). The adapter sits in a static field shared by every
 * instance. Operations that need the radio on (bonded devices, remote lookup, discovery) first
 * switch it on and wait up to three seconds.
 */
package com.gc.app.hc.device.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.gc.app.hc.device.common.MonitorConstants;

import java.util.Set;

/**
 * 蓝牙工具类
 */
@SuppressLint("NewApi")
public class BTHelper {

    /**
     * Static, so every BTHelper, including the reflectively built subclasses, shares one adapter;
     * init looks it up only once.
     */
    protected static BluetoothAdapter mBtAdapter = null;
    private static BTHelper myInstance = null;

    /**
     * 本机是否支持BLE蓝牙模式
     */
    private boolean supportBle = false;

    /**
     * 蓝牙模式是否已启用
     */
    private boolean bleActived = false;

    private boolean mBtDefaultState = false;
    private long lastAccessTime = 0;

    /**
     * Registers itself as the singleton only when none exists, so a subclass built inside
     * getInstance is already stored before getInstance assigns it again.
     */
    public BTHelper(Context context) {
        if (myInstance == null) {
            myInstance = this;
        }
        PackageManager pm = context.getPackageManager();
        supportBle = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        init(context);
    }

    public static BTHelper getInstance(Context context) {
        if (myInstance == null) {
            try {
                String clzName = null;

                // From API 18 the choice is between BleHelper18 and BTHelper18 by BLE support;
                // below 18 only BLE-capable devices get BleHelper, and the rest fall through to
                // the base class.
                if (Build.VERSION.SDK_INT >= 18) {
                    clzName = BTHelper.class.getPackage().getName()
                            + ((context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) ? ".impl.BleHelper18"
                            : ".impl.BTHelper18");
                } else {
                    clzName = (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) ? BTHelper.class.getPackage().getName()
                            + ".impl.BleHelper"
                            : null;
                }
                if (clzName != null) {
                    Class<?> clz = Class.forName(clzName);
                    myInstance = (BTHelper) clz.getConstructor(Context.class).newInstance(context);
                }
            } catch (Throwable ex) {
                Log.e("Bluetoolth", "实例化蓝牙工具类失败(sdk " + Build.VERSION.SDK_INT + ")", ex);
            }
            if (myInstance == null) {
                myInstance = new BTHelper(context);
            }
        }
        return myInstance;
    }

    /**
     * Throws IllegalStateException until getInstance(Context) or setInstance has stored an
     * instance.
     */
    public static BTHelper getInstance() {
        if (myInstance == null) {
            throw new IllegalStateException("蓝牙未初始化!");
        }
        return myInstance;
    }

    public static void setInstance(BTHelper instance) {
        myInstance = instance;
    }

    /**
     * Switches the radio off through onDestroy before clearing the singleton; the static adapter
     * stays cached for the next instance.
     */
    public static void exit() {
        if (myInstance != null) {
            myInstance.onDestroy();
            myInstance = null;
        }
    }

    /********************************
     * 初始化本机蓝牙设备特征设定
     ********************************/
    protected void init(Context context) {
        if (mBtAdapter == null) {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // Records whether the radio was already on when the helper was created, which
        // getDefaultState reports later.
        if (mBtAdapter != null)
            mBtDefaultState = mBtAdapter.isEnabled();
        else
            mBtDefaultState = false;
    }

    /**
     * 获取本机蓝牙Adapter
     */
    public BluetoothAdapter getBluetoothAdapter() {
        return mBtAdapter;
    }

    /**
     * 本机蓝牙名
     */
    public String getName() {
        return mBtAdapter == null ? "本机未启用蓝牙" : mBtAdapter.getName();
    }

    /**
     * 本机蓝牙地址
     */
    public String getAddress() {
        return mBtAdapter == null ? "本机未启用蓝牙" : mBtAdapter.getAddress();
    }

    /**
     * 本机是否支持蓝牙
     */
    public boolean existBT() {
        return mBtAdapter != null;
    }

    /**
     * 本机是否支持BLE蓝牙模式
     */
    public boolean isSupportBle() {
        return supportBle;
    }

    /**
     * 蓝牙模式是否已启用
     */
    public boolean isBleActived() {
        // True only when the flag was set and the hardware has the BLE feature, so
        // setBleActived(true) on a device without BLE still reads false.
        return (bleActived && isSupportBle());
    }

    /**
     * 设置蓝牙模式已启用
     */
    public void setBleActived(boolean actived) {
        bleActived = actived;
    }

    /**
     * 设置由蓝牙模式设备扫描的回调
     */
    public Object setBleScanCallback(Object callback) {
        // The base version ignores the callback and returns null.
        return null;
    }

    /**
     * 是否已启用蓝牙
     */
    public boolean isEnabled() {
        return (mBtAdapter == null ? false : mBtAdapter.isEnabled());
    }

    public boolean enable() {
        return enable(0);
    }

    /**
     * 启动蓝牙
     *
     * @param waitTime 等待开启毫秒时间
     */
    public boolean enable(long waitTime) {
        boolean ret = false;
        if (mBtAdapter != null) {
            touch();
            if (!mBtAdapter.isEnabled()) {
                mBtAdapter.enable();

                if (waitTime > 0) {
                    long start = System.currentTimeMillis();
                    // The first pass always sleeps. Polling then continues every 10 ms while the
                    // radio is off, up to waitTime/10 passes; waitTime 3000 allows at most 300
                    // passes, about three seconds.
                    for (long i = 0; i == 0
                            || !mBtAdapter.isEnabled()
                            && i < (waitTime / 10); i++) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception ex) {
                        }
                    }

                    start = System.currentTimeMillis() - start;
                    // Logs at WARN when the radio came up within 500 ms and at ERROR otherwise,
                    // with the measured time.
                    Log.println(
                            (mBtAdapter.isEnabled() && start <= 500) ? Log.WARN
                                    : Log.ERROR, getClass().getName(), "Enabled bluetooth in "
                                    + start + "ms: " + mBtAdapter.isEnabled());
                }

                ret = mBtAdapter.isEnabled();
            } else {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * (异步)启动蓝牙
     */
    public boolean enable(Activity activity) {
        boolean ret = false;
        if (mBtAdapter != null) {
            touch();
            if (!mBtAdapter.isEnabled()) {
                // The system dialog answers later through onActivityResult with REQUEST_ENABLE_BT,
                // so the value returned here is the state at request time.
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(intent, MonitorConstants.REQUEST_ENABLE_BT);
                ret = mBtAdapter.isEnabled();
            } else {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * 关闭蓝牙设备
     */
    public boolean disable() {
        return mBtAdapter == null ? false : mBtAdapter.disable();
    }

    /**
     * 获取默认蓝牙状态(打开前的蓝牙状态)
     */
    public boolean getDefaultState() {
        return mBtDefaultState;
    }

    /**
     * 获取最后一次访问蓝牙设备的时间
     */
    public long getLastAccessAt() {
        return lastAccessTime;
    }

    public void touch() {
        lastAccessTime = System.currentTimeMillis();
    }

    /**
     * 重置蓝牙端口
     */
    public void reset() {
        if (mBtAdapter == null) {
            return;
        }

        // Only switches the radio off when it is on; nothing here turns it back on.
        if (mBtAdapter.isEnabled()) {
            mBtAdapter.disable();
        }
    }

    /**
     * 蓝牙销毁时
     **/
    public void onDestroy() {
        reset();
    }

    // -- 系统接口 ----------

    /**
     * 获取绑定的蓝牙设备集
     **/
    public Set<BluetoothDevice> getBondedDevices() {
        Set<BluetoothDevice> devices = null;
        if (mBtAdapter != null) {
            // Blocks for up to three seconds so that the bonded list is read from an enabled
            // adapter.
            enable(3000);
            devices = mBtAdapter.getBondedDevices();
        }
        return devices;
    }

    /**
     * 由蓝牙地址获取远程蓝牙设备
     *
     * @param btAddress 远程设备蓝牙地址
     */
    public BluetoothDevice getRemoteDevice(String btAddress) {
        BluetoothDevice device = null;
        if (mBtAdapter != null) {
            enable(3000);
            device = mBtAdapter.getRemoteDevice(btAddress);
        }
        return device;
    }

    /**
     * 由蓝牙名称获取已绑定的远程蓝牙设备，如无完全匹配情况下，则取名称以其开头的设备之一
     *
     * @param btName 远程设备蓝牙名
     */
    public BluetoothDevice findRemoteDeviceByName(String btName) {
        BluetoothDevice device = null;
        Set<BluetoothDevice> btDevices = getBondedDevices();
        if (btDevices != null && btDevices.size() > 0) {
            String name = null;
            // An exact name match ends the loop. Otherwise the last bonded device, in the set's
            // iteration order, whose name starts with btName wins: for btName BG:HC, the names
            // BG:HC-1 then BG:HC-2 give BG:HC-2.
            for (BluetoothDevice btDevice : btDevices) {
                if ((name = btDevice.getName()) != null) {
                    if (name.equals(btName)) {
                        device = btDevice;
                        break;
                    } else if (name.startsWith(btName)) {
                        device = btDevice;
                    }
                }
            }
        }

        return device;
    }

    /**
     * 扫描远程蓝牙设备
     **/
    public boolean startDiscovery() {
        boolean ret = false;
        // The discovering check runs before enable(3000), so a call during an active scan returns
        // false without touching the radio.
        if (mBtAdapter != null && !mBtAdapter.isDiscovering()) {
            enable(3000);
            ret = mBtAdapter.startDiscovery();
        }
        return ret;
    }

    /**
     * 是否正在扫描远程设备
     **/
    public boolean isDiscovering() {
        return mBtAdapter == null ? false : mBtAdapter.isDiscovering();
    }

    /**
     * 取消远程设备的扫描
     **/
    public boolean cancelDiscovery() {
        // Returns false without calling the adapter when no scan is running.
        return (mBtAdapter != null && mBtAdapter.isDiscovering()) ? mBtAdapter.cancelDiscovery() : false;
    }

}
