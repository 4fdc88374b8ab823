/*
 * Maps detection kind codes to Chinese display names, to the labels measured for each kind, and to
 * units per label. Each method compares its argument to the code constants with equals. The labels
 * returned by getDetectKinds are the keys that getDetectKindsUnit looks up.
 */
package com.gc.app.jsk.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetectionKinds {
    //血压
    public static String BP = "BP";

    //人体成分
    public static String BA = "BA";

    //血脂
    public static String BF = "BF";

    //血糖
    public static String BG = "BG";

    //心电
    public static String ECG = "ECG";

    //体重
    public static String HW = "HW";

    /**
     * 根据类别获得所有检测名称字样
     */
    public static String[] getDetectKinds(String kinds) {
        String[] str = null;
        // Calling equals on the constant means a null argument just falls through. Unknown or null
        // kinds return null. The constants are not final, so reassigning one changes what these
        // methods match.
        if (BP.equals(kinds)) {
            str = new String[]{"收缩压", "舒张压", "脉搏"};
        } else if (BA.equals(kinds)) {
            str = new String[]{"体脂肪"};
        } else if (BF.equals(kinds)) {
            str = new String[]{"甘油三脂"};
        } else if (BG.equals(kinds)) {
            str = new String[]{"血糖"};
        } else if (ECG.equals(kinds)) {
            str = new String[]{"心率"};
        } else if (HW.equals(kinds)) {
            str = new String[]{"BMI"};
        }

        return str;
    }


    /**
     * 根据类别获得中文
     */
    public static String getDetectChineseName(String kinds) {
        // Unknown or null kinds return the empty string, not null.
        String str = "";
        if (BP.equals(kinds)) {
            str = "血压";
        } else if (BA.equals(kinds)) {
            str = "人体成分";
        } else if (BF.equals(kinds)) {
            str = "血脂";
        } else if (BG.equals(kinds)) {
            str = "血糖";
        } else if (ECG.equals(kinds)) {
            str = "心电";
        } else if (HW.equals(kinds)) {
            str = "体重";
        }
        return str;
    }


    /**
     * 测量单位
     */
    public static String getDetectKindsUnit(String key) {
        // The map is built afresh on every call. A label that is not one of the eight keys returns
        // null, while 脉搏 and BMI return "", so callers must treat no unit and unknown label
        // differently. For example, passing getDetectKinds(BP)[0] gives "mmHg".
        List<HashMap<String, String>> _detects = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> _detect = new HashMap<String, String>();

        if (_detects.size() == 0) {
            _detect.put("收缩压", "mmHg");
            _detect.put("舒张压", "mmHg");
            _detect.put("脉搏", "");
            _detect.put("体脂肪", "%");
            _detect.put("甘油三脂", "mg/ml");
            _detect.put("血糖", "mmol/L");
            _detect.put("心率", "次/分");
            _detect.put("BMI", "");
        }

        return _detect.get(key);
    }
}
