/*
 * Holds one row of measurement results in public fields; the four Float values start at -1000F
 * rather than null, and map starts as an empty HashMap.
 */
package com.gc.app.jsk.entity;

import java.util.HashMap;
import java.util.Map;

public class DetectOneRowData {

    public String detectResult;
    public String resultID;
    public Float firstData = -1000F;
    public Float secondData = -1000F;
    public Float thirdData = -1000F;
    public Float fourData = -1000F;
    public Map<String, Float> map = new HashMap<String, Float>();

    public String detectTime;
    public String normal;
    public Integer grade;
    //用于ECG的曲线描述
    public String ImageUrl;
}
