/*
 * Classic Bluetooth driver for the CardioCheck meter over the standard Serial Port Profile UUID
 * with PIN 1234. Locating and parsing records is delegated to CCPAUtil, so the SPP and BLE drivers
 * decode identically.
 */
package com.gc.app.hc.device.bf.pts_ccpa;

import com.gc.app.hc.device.bluetooth.IBTDeviceDriver;
import com.gc.app.hc.device.bluetooth.spp.GenericSPPDeviceDriver;
import com.gc.app.hc.device.common.IDevice;

import java.util.Map;

public class CCPADeviceDriver extends GenericSPPDeviceDriver {

    /**
     * Being an SPP driver, this gives the descriptor communication type 1 and model "PTS-CCPA".
     */
    private IDevice _device = new CCPADevice(this);

    @Override
    public String getBTName() {
        return "Cardiocheck Meter";
    }

    @Override
    public String getBTPin() {
        return "1234";
    }

    @Override
    public String getUUID() {
        return "00001101-0000-1000-8000-00805F9B34FB";
    }

    @Override
    public IDevice getDeviceInfo() {
        return _device;
    }

    @Override
    public IBTDeviceDriver getBTDeviceDriver(String btDeviceName) {
        return null;
    }


    @Override
    public int[] checkReceivedData(byte[] data, int len) {
       // Returns {start, length} of the first complete record, or null until enough data has
       // arrived.
       return CCPAUtil.checkReceivedData(data, len);
    }

    @Override
    public Map<String, Object> parse(byte[] data, int offset, int dataLength) {
        return CCPAUtil.parse(data, offset, dataLength);
    }

    @Override
    public Map<String, Object> parse(String strData) {
        return CCPAUtil.parse(strData);
    }

    @Override
    public String[] Test() {
        return null;
    }
}
