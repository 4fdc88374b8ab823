/*
 * Fixed description of the KW-385T blood pressure meter: all getters return constants, the type
 * checks compare against the shared BP entry, and getDriver returns the class name of
 * KW385TDeviceDriver, which creates one instance of this class and hands it out from
 * getDeviceInfo.
 */
package com.gc.app.hc.device.bp.kw385t;

import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.common.IDeviceType;

public class KW385TDevice implements IDevice
{

    public String getUID(){
        return "BP_20150118";
    }

    @Override
    public String getName()
    {
        return "KW-385T 欧博血压计";
    }

    @Override
    public String getModel()
    {
        return "KW-385T";
    }

    @Override
    public String getSupplier()
    {
        return "OPO";
    }

    @Override
    public String getMainForm()
    {
        return null;
    }

    @Override
    public String getDriver()
    {
        return KW385TDeviceDriver.class.getName();
    }

    @Override
    public int getDeviceType()
    {
        return IDeviceType.BP.getTypeId();
    }

    @Override
    public boolean isDeviceType(IDeviceType type)
    {
        return type == IDeviceType.BP;
    }

    @Override
    public int getComType() {
        return 1;
    }

}
