/*
 * Describes the CardioCheck dry biochemistry analyzer with a fixed uid, name and supplier. At
 * construction it records the driver's class name and picks the communication type: 2 for a BLE
 * driver, 1 otherwise. That type also selects the model string.
 */
package com.gc.app.hc.device.bf.pts_ccpa;

import com.gc.app.hc.device.bluetooth.IBTDeviceDriver;
import com.gc.app.hc.device.bluetooth.IBleDeviceDriver;
import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.common.IDeviceType;

public class CCPADevice implements IDevice {

    private String driver;
    private int commType = 1;

    public CCPADevice(IBTDeviceDriver driver) {
        // Drivers build this from a field initializer passing this, so only getClass and
        // instanceof are used; both work before the driver's constructor finishes.
        this.driver = driver.getClass().getName();
        if (driver instanceof IBleDeviceDriver) {
            commType = 2;
        } else {
            commType = 1;
        }
    }

    @Override
    public String getUID() {
        return "BF_0021-20150720-B";
    }

    @Override
    public String getName() {
        return "CardioCheck干式生化分析仪";
    }

    @Override
    public String getModel() {
        // Type 1 reports "PTS-CCPA" and type 2 reports "PTS-CCPA-BLE".
        return (commType == 1) ? "PTS-CCPA" : "PTS-CCPA-BLE";
    }

    @Override
    public String getSupplier() {
        return "PTS";
    }

    @Override
    public String getMainForm() {
        return null;
    }

    @Override
    public String getDriver() {
        return driver;
    }

    @Override
    public int getDeviceType() {
        return (IDeviceType.BF).getTypeId();
    }

    @Override
    public boolean isDeviceType(IDeviceType type) {
        return (type == IDeviceType.BF);
    }

    @Override
    public int getComType() {
        return commType;
    }

}
