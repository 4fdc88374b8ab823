/*
 * Plain string fields describing the device, software, time and location of a recording.
 */
package com.gc.app.hc.device.ecg.ac;

public class EcgFileEnvInfo {
    public String uuid;
    public String deviceName;
    public String date;
    public String osInfo;
    public String packageInfo;
    public String freq;
    public String geo_location;
}
