/*
 * Holds a fixed catalog of supported measuring devices, grouped by a short type code and built
 * once in the static initializer, and hands out copies of one group on request. Nothing adds to or
 * removes from the catalog after the class is loaded.
 */
package com.gc.app.jsk.util;

import com.gc.app.jsk.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceUtil {

    /**
     * Filled only by the static block below, and keyed by the DEVICE_TYPE codes.
     */
    private static Map<String, List<DeviceEntity>> mDevices = new HashMap<>();

    /**
     * No group is registered under HW, so asking for it returns an empty list.
     */
    public static final String DEVICE_TYPE_HW = "HW";
    public static final String DEVICE_TYPE_BP = "BP";
    public static final String DEVICE_TYPE_BG = "BG";
    public static final String DEVICE_TYPE_BA = "BA";
    public static final String DEVICE_TYPE_BF = "BF";

    static {

        //********************************血压计**************************************************
        List<DeviceEntity> mBPs = new ArrayList<>();
        // Each group keeps insertion order, which is the order callers receive.
        mBPs.add(new DeviceEntity(DEVICE_TYPE_BP, "星禾血压计", "ABP-U80B", "", "星禾电子血压计ABP-U80B"));
        mBPs.add(new DeviceEntity(DEVICE_TYPE_BP, "益体康 血压计", "HC-503B", "", "益体康 血压计 HC-503B"));
        mBPs.add(new DeviceEntity(DEVICE_TYPE_BP, "欧姆龙 血压计", "7081", "", "欧姆龙 血压计 7081"));
        mBPs.add(new DeviceEntity(DEVICE_TYPE_BP, "OPO欧博电子血压计", "KW-385T", "", "OPO欧博电子血压计 KW-385T"));
        mDevices.put(DEVICE_TYPE_BP, mBPs);

        //*****************************人体成分********************************
        List<DeviceEntity> mBAs = new ArrayList<>();
        mBAs.add(new DeviceEntity(DEVICE_TYPE_BA, "星禾人体成分", "Dual-SPP-S2", "", "蓝牙脂肪秤 S2"));
        mBAs.add(new DeviceEntity(DEVICE_TYPE_BA, "小米", "小米", "", "小米脂肪秤"));
        mBAs.add(new DeviceEntity(DEVICE_TYPE_BA, "云麦", "云麦", "", "云麦脂肪秤"));
        mBAs.add(new DeviceEntity(DEVICE_TYPE_BA, "Picooc", "Picooc", "", "Picooc"));
        mDevices.put(DEVICE_TYPE_BA, mBAs);
        //*****************************血糖********************************
        List<DeviceEntity> mBGs = new ArrayList<>();
        mBGs.add(new DeviceEntity(DEVICE_TYPE_BG, "益体康血糖测试仪", "HC-601B-U80B", "", "益体康血糖测试仪 HC-601B"));
        mDevices.put(DEVICE_TYPE_BG, mBGs);
        //*****************************血脂********************************
        List<DeviceEntity> mBFs = new ArrayList<>();
        mBFs.add(new DeviceEntity(DEVICE_TYPE_BF, "卡迪克血脂仪", "卡迪克血脂仪", "", "卡迪克血脂测试仪 "));
        mDevices.put(DEVICE_TYPE_BF, mBFs);
    }

    /**
     * Returns a new list each time, so callers may add or remove entries without touching the
     * catalog, although the DeviceEntity objects themselves are shared. An unknown or null type
     * yields an empty list, never null.
     */
    public static List<DeviceEntity> getDeviceListByType(String deviceType) {
        List<DeviceEntity> list = new ArrayList<DeviceEntity>();

        List<DeviceEntity> data = mDevices.get(deviceType);

        if (data != null) {
            list.addAll(data);
        }

        return list;
    }
}
