package com.evdabex.ecgmonitor.ac;

/**
 * This class stores short environment information as part of an ECG file.
 *
 */
public class EcgFileEnvInfo {

    public String date;
    public String model;
    public String osInfo;
    public String packageInfo;
    public String freq;
    public String uuid;
    public String geo_location;
}
