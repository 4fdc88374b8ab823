/*
 * Constant description of the HC-503B blood pressure meter: each getter returns a fixed value, the
 * type checks use the shared BP entry, and getDriver names HC503BDeviceDriver, which builds one
 * instance of this class and returns it from getDeviceInfo.
 */
package com.gc.app.hc.device.bp.hc503;

import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.common.IDeviceType;

public class HC503BDevice implements IDevice {

    public String getUID(){
        return "BP_20140201";

    }
    public String getName() {
        return "HC503B 蓝牙血压计";
    }

    public String getModel() {
        return "HC-503B";
    }

    public String getSupplier() {
        return "etcomm";
    }

    public String getMainForm() {
        return null;
    }

    public String getDriver() {
        return HC503BDeviceDriver.class.getName();
    }

    public int getDeviceType() {
        return IDeviceType.BP.getTypeId();
    }

    public boolean isDeviceType(IDeviceType type) {
        return IDeviceType.BP == type;
    }

    @Override
    public int getComType() {
        return 1;
    }
}
