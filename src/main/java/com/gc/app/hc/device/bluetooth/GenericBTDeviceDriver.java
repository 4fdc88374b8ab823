/*
 * Base for Bluetooth drivers. It keeps the four Bluetooth settings (address, name, pin, service
 * UUID) in a lazily built Properties cache layered over the inherited property store. getProperty
 * reads the cache first and falls back to the superclass. The setters write only to the cache, so
 * a value set here shadows the inherited one until it is removed with null. configPort requires an
 * address and names the stream port after it. Bluetooth status codes are added to the inherited
 * status table.
 */
package com.gc.app.hc.device.bluetooth;

import com.gc.app.hc.device.common.GenericStreamDeviceDriver;

import java.util.Map;
import java.util.Properties;

/**
 * 通用蓝牙设备驱动
 */
public abstract class GenericBTDeviceDriver extends GenericStreamDeviceDriver
        implements IBTDeviceDriver {
    /**
     * Null until first use; getPortProps fills it from getParameters and the four bt_ keys.
     */
    private Properties _props = null;

    /**
     * 获取此驱动设备支持的所有状态, 即上次或当前操控设备的状态值
     */
    @Override
    public Map<Object, String> getAllStatus() {
        Map<Object, String> states = super.getAllStatus();

        // -501 marks that the Bluetooth codes were already added, so repeated calls return the map
        // unchanged.
        if (states.containsKey(-501)) {
            return states;
        }

        states.put(0, "正常");
        states.put(201, "成功连接蓝牙设备");
        states.put(205, "成功接收数据中");
        states.put(210, "处理接收到的数据时出现错误");
        states.put(-500, "蓝牙参数配置错误");
        states.put(-501, "未配置蓝牙地址");
        states.put(-502, "未配置蓝牙连接号UUID");
        states.put(-503, "蓝牙接口对象不存在");
        states.put(-504, "设备被关闭");
        states.put(-505, "无法连接蓝牙");
        states.put(-506, "连接号不存在");
        states.put(-507, "意外关闭检测设备(如被拔掉或设备关机)");
        states.put(-508, "检测设备被拔掉或设备关机");
        states.put(-509, "无法关闭蓝牙连接");
        states.put(-510, "接收数据时出现错误");
        states.put(-511, "接收数据时蓝牙连接被断开");
        states.put(-999, "未知");

        return states;
    }

    @Override
    public int getWorkMode() {
        return 0;
    }

    @Override
    public String[][] getParameters() {
        // Each row holds the key, a label, a flag that is "1" for address and name and "0" for pin
        // and UUID, and the current value.
        return new String[][]{
                {"bt_address", "蓝牙地址", "1", getProperty("bt_address")},
                {"bt_name", "蓝牙名称", "1", getProperty("bt_name")},
                {"bt_pin", "配对密码", "0", getProperty("bt_pin")},
                {"bt_uuid", "蓝牙服务UUID", "0", getProperty("bt_uuid")},
        };
    }

    @Override
    public String getAddress() {
        return getProperty("bt_address");
    }

    @Override
    public void setAddress(String address) {
        // A null address always clears the key, and a changed one replaces it; in both cases an
        // existing stream port is reset.
        if (address == null || !address.equals(getAddress())) {
            _setPropertyInternal("bt_address", address);
            if (getStreamPort() != null) {
                resetStreamPort();
            }
        }
    }

    @Override
    public boolean isSuitedForBTDevice(final String btDeviceName) {
        return btDeviceName != null && btDeviceName.equals(getBTName());
    }

    @Override
    public String getBTName() {
        return getProperty("bt_name");
    }

    @Override
    public void setBTName(String name) {
        _setPropertyInternal("bt_name", name);
    }

    @Override
    public String getBTPin() {
        return getProperty("bt_pin");
    }

    @Override
    public void setBTPin(String pin) {
        _setPropertyInternal("bt_pin", pin);
    }

    @Override
    public String getUUID() {
        return getProperty("bt_uuid");
    }

    @Override
    public void setUUID(String uuid) {
        _setPropertyInternal("bt_uuid", uuid);
    }

    @Override
    public String getMachineNo() {
        return getAddress();
    }

    @Override
    public void configPort() {
        // Loads the property cache before the address check; an empty or missing address sets
        // status -501 and throws.
        _props = getPortProps();//触发加载配置参数
        String address = getAddress();
        if (address == null || address.length() == 0) {
            setStatusCode(-501);
            throw new IllegalArgumentException("未正确配置蓝牙地址");
        }
        getStreamPort().setName(address);
    }

    /**
     * 由Discovery启动的模式
     */
    public int getDiscoveryMode() {
    	return 0;
    }

    /**
     * 获取蓝牙版本是否兼容配置
     *
     * @param bluetoothVersion
     */
    public int getQos(String bluetoothVersion) {
        // Version text starting with 4 is treated as BLE and tested against bit 2 of getComType,
        // anything else against bit 1. With comType 1, "4.0" gives 0 and "2.1" gives 1; comType 3
        // gives 1 for both.
        if (bluetoothVersion.startsWith("4")) {// BLE
            return (getComType() & 2) > 0 ? 1 : 0;
        } else {// SPP
            return (getComType() & 1) > 0 ? 1 : 0;
        }
    }

    /**
     * 获取蓝牙版本的设备驱动对象
     *
     * @param bluetoothVersion
     */
    public IBTDeviceDriver getBTDeviceDriver(final String bluetoothVersion) {
        return null;
    }

    public Properties getPortProps() {
        if (_props == null) {
            // _props is assigned before getParameters runs, because getParameters calls
            // getProperty, which would otherwise call back into getPortProps; during this fill the
            // empty cache makes those reads fall through to the superclass.
            _props = new Properties();
            //先设置常规属性
            String[][] defParams = getParameters();
            if (null != defParams) {
                for (String[] one : defParams) {
                    String name = one[0];
                    String val = getProperty(name);
                    if (null != val) {
                        _props.setProperty(name, val);
                    }
                }
            }

            //再补充未设置的蓝牙属性
            String[] paramNames = {"bt_address", "bt_name", "bt_pin", "bt_uuid"};
            // Adds any bt_ key that getParameters did not cover, which matters when a subclass
            // overrides getParameters without these keys.
            for (String oneName : paramNames) {
                if (!_props.containsKey(oneName)) {
                    String val = getProperty(oneName);
                    if (null != val) {
                        _props.setProperty(oneName, val);
                    }
                }
            }

        }
        return _props;
    }

    public String getProperty(final String name) {
        if (_props == null) {
            _props = getPortProps();
        }
        String val = _props.getProperty(name);
        if (null == val) {
            val = super.getProperty(name);
        }

        return val;
    }

    private void _setPropertyInternal(String name, String value) {
        if (_props == null) {
            _props = getPortProps();
        }
        // Removing on null lets getProperty fall back to the superclass value again.
        if (value == null) {
            _props.remove(name);
        } else {
            _props.setProperty(name, value);
        }
    }

}
