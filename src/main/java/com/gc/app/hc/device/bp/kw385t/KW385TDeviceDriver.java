/*
 * Talks to the KW-385T meter over SPP using the binary protocol in ProtcolCommand. Opening writes
 * a stop command, then arms the inherited timer with the start command; the first data received
 * disarms it. checkReceivedData and parse both decode through DecodeCmdData into the shared
 * retData buffer, so each call overwrites the previous values; parse maps tag 2 to SBP, DBP and
 * Pulse and tag 1 to PV.
 */
package com.gc.app.hc.device.bp.kw385t;

import android.util.Log;

import com.gc.app.hc.device.bluetooth.spp.GenericSPPDeviceDriver;
import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.util.PortsUtil;

import java.util.HashMap;
import java.util.Map;

public class KW385TDeviceDriver extends GenericSPPDeviceDriver
{

    private IDevice _device;
    private ProtcolCommand protcol = new ProtcolCommand();
    /**
     * Slot 0 holds the tag written by the decoders (1 for a PV reading, 2 for an SBP/DBP/Pulse
     * result) and the next slots hold the values.
     */
    private short[] retData = new short[1000];

    public KW385TDeviceDriver()
    {
        this._device = new KW385TDevice();
    }

    public String getBTName() {
        return "BOLUTEK";
    }

    public String getBTPin() {
        return "1234";
    }

    @Override
    public String getUUID()
    {
        return "00001101-0000-1000-8000-00805F9B34FB";
    }

    @Override
    public IDevice getDeviceInfo() {
        return this._device;
    }

    @Override
    public boolean isDoOutput() {
        return true;
    }

    @Override
    public String getString(byte[] data, int off, int count) {
        return new String(data, off, count);
    }

    @Override
    public byte[] getBytes(String data) {
        return data == null ? new byte[0] : data.getBytes();
    }

    @Override
    public void onOpen()
    {

        super.onOpen();

        // stopDevice logs and swallows write failures, so opening goes on to arm the start command
        // even if this write fails.
        this.stopDevice();

        try
        {
            byte[] cdata = this.protcol.EncodeStarDevice();
            this.setTimer(cdata, 5000);
        }
        catch (Exception ex)
        {
            Log.e("onOpen()", "write EncodeStarDevice", ex);
        }

    }

    @Override
    public void onClose()
    {

        this.setTimer((byte[]) null, 0);
        super.onClose();
    }

    @Override
    public void close()
    {
        if (super.isOpen())
            this.stopDevice();

        super.close();
    }

    @Override
    protected void beforeClose() {

        this.stopDevice();
        super.beforeClose();
    }

    private void stopDevice()
    {
        try
        {
            byte[] cdata =  this.protcol.EncodeStopDevice();
            this.write(cdata);
        }
        catch (Exception ex)
        {
            Log.e("beforeClose()", "write EncodeStopDevice", ex);
        }
    }


    @Override
    public int[] checkReceivedData(byte[] data, int count) {
            // Any incoming data disarms the start-command timer set in onOpen.
            if (this.getTimerCommand() != null)
                this.setTimer((byte[]) null, 0);

        // ret is {start index, bytes consumed, value count}; logging errors are caught so they
        // cannot change what is returned.
        int[] ret = this.protcol.DecodeCmdData(data, 0, count, retData);
        if (ret != null)
        {
            try {
                Log.w("checkReceivedData()",
                    PortsUtil.toHexString(data, ret[0], ret[1])
                            + " >> " + PortsUtil.toHexString(this.retData, 0, ret[2])
                );
            }
            catch (Exception ex)
            {
                Log.e("checkReceivedData()", "ret.len=" + ret.length, ex);
            }
        }
        return ret;
    }

    @Override
    public Map<String, Object> parse(byte[] data, int off, int count)
    {

        int[] ret = this.protcol.DecodeCmdData(data, off, count, this.retData);
        if (ret != null)
        {
            Map map = null;
            if (ret[2] >= 5 && this.retData[0] == 2)
            {
                // DecodeResultData turns a zero byte into 256, so SBP and DBP of 256 with flag 0
                // means both pressure bytes were 0, and no result is reported.
                if (this.retData[1] == 256 && this.retData[2] == 256 && this.retData[4] == 0)
                {
                    return null;
                }

                map = new HashMap();
                // Values are boxed as Short because retData is a short array.
                map.put("SBP", this.retData[1]);
                map.put("DBP", this.retData[2]);
                map.put("Pulse", this.retData[3]);


                // The flag is added only when it equals 1; any other value is left out.
                if (this.retData[4] == 1) {
                    map.put("Anomaly", this.retData[4]);
                }
            } else if (ret[2] >= 3 && this.retData[0] == 1)
            {
                map = new HashMap();
                map.put("PV", this.retData[1]);
                map.put("Anomaly", this.retData[2]);

                map.put("@tempData", this.retData[1]);
            }



            return map;
        }
        return null;
    }

    @Override
    public Map<String, Object> parse(String result)
    {
        // Converts the text back with the default charset and decodes it as a byte frame.
        byte[] data = this.getBytes(result);
        return this.parse(data, 0, data.length);
    }

    public String[] Test() {
        return null;
    }
}
