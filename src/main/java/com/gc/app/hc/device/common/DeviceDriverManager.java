/*
 * Keeps one registry of device models, the driver class, UI form and communication bit mask for
 * each, plus a default form and default model for each device type. init fills it once: first from
 * the drivers.xml asset, then from drivers listed in code, and both paths go through
 * registerDeviceInfo. registerDeviceInfo stores a DeviceInfo keyed by model and keeps
 * deviceTypeModels in step, adding each "BA" model under "HW" as well. When the device supports
 * BLE, a Bluetooth driver's "4.0" variant replaces it at registration. Lookups create a new driver
 * instance by reflection on every call.
 */
package com.gc.app.hc.device.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.gc.app.common.app.ApplicationBase;
import com.gc.app.hc.device.bluetooth.IBTDeviceDriver;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 设备驱动程序维护类
 */
public class DeviceDriverManager {

    private static final String TAG = "DeviceDriverManager";

    /**
     * 设备驱动属性
     */
    public static class DeviceInfo {
        private String _model;
        private String _type;
        private String _driver;
        private String _form;
        private String _description;
        /**
         * Bit mask tested with AND in isComType; in the constructor a value of 0 or below means
         * "ask the driver class".
         */
        private int _comType;

        /** 创建设备驱动信息 */
        public DeviceInfo(String model, String deviceType, String driver, String deviceForm, String description, int comType) {
            _model = model;
            _type = deviceType;
            _form = deviceForm;
            _driver = driver;
            _description = description;
            _comType = comType;
            // When no positive com type is given, the driver class is instantiated by reflection
            // to read its own com type. Any failure is swallowed and keeps the value that was
            // passed in, so a 0 makes isComType false for every mask.
            if(comType <= 0) {
                try {
                    Object obj = Class.forName(driver).newInstance();
                    _comType = ((IDeviceDriver)obj).getComType();
                }catch (Throwable ex) {
                    // nothing to do.
                }
            }
        }

        public String getModel() {
            return _model;
        }

        /** 获得设备类别代码 */
        public String getDeviceType() {
            return _type;
        }

        public String getDriver() {
            return _driver;
        }

        public String getForm() {
            return _form;
        }

        public String getDescription() {
            return _description;
        }

        /** 获得通讯类型（按位标记）： bit-0x2: 蓝牙 */
        public int getComType() {
            return _comType;
        }

        /** 判断是否是支持的通信方式 */
        public boolean isComType(int comType) {
            // True when any requested bit is set: a stored 0x3 with a request of 0x2 gives 0x3 &
            // 0x2 = 2 > 0, while a stored 0x1 gives 0.
            return ((_comType & comType) > 0);
        }
    }

    /**
     * 按设备类型维护的设备主界面类型与默认设备
     */
    public static class DeviceTypeInfo {
        private String _type;
        private String _form;
        /**
         * registerDeviceInfo(IDeviceDriver) may write this field directly when it is empty.
         */
        private String _deaultModel;
        private String _description;

        /** 创建设备类型对象 */
        public DeviceTypeInfo(String deviceType, String deviceForm, String defaultDeviceModel, String description) {
            _type = deviceType;
            _form = deviceForm;
            _deaultModel = defaultDeviceModel;
            _description = description;
        }

        public String getDeviceType() {
            return _type;
        }

        public String getDefaultForm() {
            return _form;
        }

        public String getDefaultModel() {
            return _deaultModel;
        }

        public String getDescription() {
            return _description;
        }
    }

    /**
     * Created lazily by the first getInstance call, and that construction already queries BLE
     * support.
     */
    private static DeviceDriverManager myInstance = null;

    /** 获得设备驱动程序维护类的实例 */
    public static DeviceDriverManager getInstance() {
        if(myInstance == null) {
            myInstance = new DeviceDriverManager();
        }
        return myInstance;
    }

    /**
     * Keyed by model, so registering the same model again replaces the earlier entry.
     */
    private HashMap<String, DeviceInfo> deviceInfos = new HashMap<String, DeviceInfo>();
    /**
     * Kept free of duplicate type codes by registryDeviceType and searched linearly.
     */
    private List<DeviceTypeInfo> deviceTypes = new ArrayList<DeviceTypeInfo>();
    /**
     * Type code to models in registration order, without duplicates; "BA" models are also listed
     * under "HW".
     */
    private HashMap<String, ArrayList<String>> deviceTypeModels = new HashMap<String, ArrayList<String>>();

    //是否已经初始化
    private boolean initialized = false;
    private boolean supportBle;

    /** 构造方法 */
    private DeviceDriverManager() {
        // isSupportBle reads ApplicationBase.getContext(), so the application context must exist
        // before the first getInstance.
        supportBle = isSupportBle();
    }

    /** 初始化：导入配置文件，通知设备驱动程序维护类初始化为可用的状态。 */
    public void init(Context context) {
        // Runs once. XML comes before code-listed drivers, so a code-listed model overwrites the
        // XML entry, while a type already defined in XML keeps its form and description.
        // loadDeviceDrivers logs and swallows its own errors, so initialized becomes true even if
        // the asset is missing.
        if(!initialized) {
            // 1. 导入配置文件中驱动设置
            loadDeviceDrivers(context);
            // 2. 导入设备代码中列出的驱动设置
            for(IDeviceDriver driver: MyDeviceDrivers.getCustomDeviceDrivers()) {
                registerDeviceInfo(driver);
            }

            // 3. 通知初始化成功
            initialized = true;
        }
    }

    /** 类型管理器中是否已经加载配置 */
    public boolean isInitialized() {
        return initialized;
    }

    /** 判断对应的设备驱动程序是否存在 */
    public boolean existDeviceDriver(String deviceType, String model) {

        if(!deviceInfos.containsKey(model)) {
            return false;
        } else {
            DeviceInfo driverInfo = deviceInfos.get(model);
            // A null or empty type matches any registered model, and "HW" also accepts a model
            // registered as "BA".
            if(deviceType == null || deviceType.length() == 0 || deviceType.equals(driverInfo.getDeviceType())
                    || (deviceType.equals("HW") && "BA".equals(driverInfo.getDeviceType()))) {
                return true;
            }else {
                //类型不同：登记的不是多个类型则不匹配
                if(driverInfo.getDeviceType().indexOf(',') < 0){
                    return false;
                }else {
                    //登记了多个类型：要检查驱动是否支持该类型
                    try {
                        return getDeviceDriver(deviceType, model) != null;
                    }catch(Exception ex) {
                        return false;
                    }
                }
            }
        }
    }

    /** 获得设备驱动对象 */
    public IDeviceDriver getDeviceDriver(String deviceType, String model) {
        // No instance is cached; each call builds a fresh driver by reflection.
        if(!deviceInfos.containsKey(model)) {
            throw new IllegalArgumentException("无法为型号 " + model + " 的设备找到设备驱动程序!");
        }else {
            DeviceInfo driverInfo = deviceInfos.get(model);
            String className = driverInfo.getDriver();
            // A null or empty class name falls through to the final throw.
            if(className != null && className.length() > 0) {
                // 在XML中配置过相关驱动
                IDeviceDriver driver;
                try {
                    // Any reflection failure, including a failed cast, is rethrown as
                    // IllegalArgumentException carrying only the message text.
                    driver = (IDeviceDriver)Class.forName(className).newInstance();
                }catch(Exception ex) {
                    throw new IllegalArgumentException(ex.toString());
                }

                // 检查设备类型与型号的匹配性
                if(deviceType != null && deviceType.length() > 0 &&
                        !IDeviceType.isDeviceType(driver.getDeviceInfo(), deviceType) &&
                        !(deviceType.equals("HW") && driver.getDeviceInfo().isDeviceType(IDeviceType.BA))) {
                    throw new IllegalArgumentException("无法查找设备驱动程序: 设备型号 " + model + " 与设备类型 " + deviceType + " 不匹配 "
                            + "（" + model + " 在注册表中的注册类型 " + driverInfo.getDeviceType() + "）");
                }

                // 返回设备对象
                return driver;
            }
        }
        throw new IllegalArgumentException("无法为型号 " + model + " 的设备找到设备驱动程序!");
    }

    /** 获得设备驱动对象的类名 */
    public String getDeviceDriverName(String model) {
        // Returns null for an unknown model, but the stored class name for a registered one.
        if(!deviceInfos.containsKey(model)) {
            return null;
        }else {
            return deviceInfos.get(model).getDriver();
        }
    }

    /**
     * 登记设备驱动
     * @param model - 登记的设备型号
     * @param deviceType - 登记的设备类
     * @param driver - 驱动的类名
     * @param deviceForm - 界面的表单名称
     * @param description - 设备说明
     */
    public void registerDeviceInfo(String model, String deviceType, String driver, String deviceForm, String description) {
        // A null driver unregisters the model: its DeviceInfo is dropped and the model is removed
        // from its type list (and from "HW" when the type is "BA"). The type entry itself stays.
        if(driver == null){
            // no driver supported.
            deviceInfos.remove(model);
            registerDeviceModel(deviceType, model, false);
        }else{
            // Stays 0 unless the BLE probe reads it. DeviceInfo then instantiates the driver
            // itself to obtain the com type.
            int comType = 0x0;
            if(supportBle) {
                // prefer the BLE variant of a bluetooth device driver when BLE is available.
                try {
                    IDeviceDriver dr = (IDeviceDriver) Class.forName(driver).newInstance();
                    comType = dr.getDeviceInfo().getComType();
                    // Bit 0x2 marks Bluetooth. The driver must then implement IBTDeviceDriver;
                    // otherwise the cast throws, the exception is only logged, and the original
                    // class name is kept.
                    if ((comType & 2)>0) {
                        // bluetooth device type
                        IBTDeviceDriver o = ((IBTDeviceDriver) dr).getBTDeviceDriver("4.0");
                        if (o != null) {
                            // Only the variant's class name is stored, while comType still holds
                            // the original driver's mask. The variant is recreated by reflection
                            // later, so it needs an accessible no-arg constructor.
                            driver = o.getClass().getName();
                        }
                    }
                } catch (Exception ex) {
                    Log.v(TAG, driver + ":" + ex);
                }
            }

            //登记设备驱动
            deviceInfos.put(model, new DeviceInfo(model, deviceType, driver, deviceForm, description, comType));
            registerDeviceModel(deviceType, model, true);
        }
    }

    /** 登记设备驱动 */
    public void registerDeviceInfo(IDeviceDriver driver) {
        // Same BLE swap for code-listed drivers, but here the instance itself is replaced, and the
        // variant's own getComType is stored below.
        if(supportBle && (driver instanceof IBTDeviceDriver) && (driver.getComType() & 2) > 0) {
            IBTDeviceDriver dr = ((IBTDeviceDriver)driver).getBTDeviceDriver("4.0");
            if (dr != null) {
                driver = dr;
            }
        }

        //找到设备信息的登记信息
        IDevice device = driver.getDeviceInfo();
        // The type code resolved through IDeviceType, not the driver's raw string, is used for
        // every key below.
        IDeviceType deviceType = IDeviceType.getDeviceType(device.getDeviceType());

        //补充缺失的类型登记
        DeviceTypeInfo typeInfo = getDeviceTypeInfo(deviceType.getCode());
        // An unknown type is created from this driver's form and model, which makes that model the
        // default. An existing type whose default is empty receives this model.
        if(typeInfo == null) {
            registryDeviceType(deviceType.getCode(), device.getMainForm(), device.getModel(), deviceType.getName());
        }else if(TextUtils.isEmpty(typeInfo.getDefaultModel())) {
            typeInfo._deaultModel = device.getModel();
        }

        //登记设备驱动
        deviceInfos.put(device.getModel(), new DeviceInfo(device.getModel(), deviceType.getCode(), driver.getClass().getName(),
                device.getMainForm(), device.getName(), driver.getComType()));
        registerDeviceModel(deviceType.getCode(), device.getModel(), true);
    }

    /** 登记设备型号 */
    private void registerDeviceModel(String deviceType, String deviceModel, boolean added) {
        // A list is created on first use even for a removal, so getDeviceModels returns an empty
        // array whether or not the type was ever seen.
        ArrayList<String> models = deviceTypeModels.get(deviceType);
        if (models == null) {
            models = new ArrayList<String>();
            deviceTypeModels.put(deviceType, models);
        }

        if (added) {
            if (!models.contains(deviceModel)) models.add(deviceModel);
        }else{
            models.remove(deviceModel);
        }

        // Every "BA" add or remove is repeated for "HW"; that call does not recurse again because
        // "HW" is not "BA".
        if (deviceType.equals("BA")) {
            registerDeviceModel("HW", deviceModel, added);
        }
    }

    /** 判断是否支持蓝牙4.0 */
    @SuppressLint("NewApi")
    public static boolean isSupportBle() {
        // BLE detection needs API 18 (JELLY_BEAN_MR2); on older versions the package manager is
        // not asked.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        } else {
            return ApplicationBase.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }
    }

    /** 获得某型设备的通用界面表单 */
    public String getDeviceMainForm(String deviceType) {
        return getDeviceMainForm(deviceType, null);
    }

    /**
     * 获得设备的界面表单，无对应表单的情况下，采用设备类型的默认界面表单
     * @param deviceType - 设备类型
     * @param deviceModel - 设备型号
     * @return 界面表单
     */
    public String getDeviceMainForm(String deviceType, String deviceModel) {
        // A model's own form takes precedence over its type's default form.
        if(deviceModel != null && deviceModel.length() > 0) {
            //指定某个设备的界面
            DeviceInfo deviceInfo = getDeviceInfo(deviceModel);
            if(deviceInfo != null && deviceInfo.getForm() != null && deviceInfo.getForm().length() > 0) {
                //检查设备型号与类型是否配套
                if(deviceType != null && deviceType.length() > 0 && !deviceInfo.getDeviceType().equals(deviceType)) {
                    throw new IllegalArgumentException("无法查找设备检测主窗口: 设备型号 " + deviceModel + " 与设备类型 " + deviceType + " 不匹配 "
                            + "（" + deviceModel + " 在注册表中的注册类型 " + deviceInfo.getDeviceType() + "）");
                }
                //返回安装的界面
                return deviceInfo.getForm();
            }
        }

        //获得指定类型的缺省界面
        if(deviceType != null && deviceType.length() > 0) {
            // Reached when the model is absent, unknown or has no form; the type's default form
            // may itself be null.
            DeviceTypeInfo type = getDeviceTypeInfo(deviceType);
            if(type != null) {
                return type.getDefaultForm();
            }
        }

        //没有
        return null;
    }

    /**
     * Linear search like getDeviceTypeInfo; returns null for an unknown type.
     */
    public String getDefaultDeviceModel(String deviceType) {
        for (DeviceTypeInfo one: deviceTypes) {
            if (one.getDeviceType().equals(deviceType)) {
                return one.getDefaultModel();
            }
        }
        return null;
    }


    /**
     * Returns an array copy; an unknown type gives an empty array rather than null.
     */
    public String[] getDeviceModels(String deviceType) {
        ArrayList<String> list = deviceTypeModels.get(deviceType);
        if (list == null) {
            return new String[0];
        }else{
            String[] models = new String[list.size()];
            if (list.size() > 0) list.toArray(models);
            return models;
        }
    }

    /** 获得符合设备类型与通讯类型的设备驱动列表 */
    public ArrayList<IDeviceDriver> getDeviceDrivers(String deviceType, int comType) {
        // With a type, candidates come from deviceTypeModels, so "HW" also yields "BA" models.
        // Each candidate is filtered twice, first by its registered mask and then by the fresh
        // driver's own mask; a comType of 0 or below disables both filters. Drivers that
        // getDeviceDriver rejects are logged and skipped.
        ArrayList<IDeviceDriver> list = new ArrayList<IDeviceDriver>();
        if(deviceType != null && deviceType.length() > 0) {
            ArrayList<String> modelList = deviceTypeModels.get(deviceType);
            if (modelList != null && modelList.size() > 0) {
                for (int i = 0; i < modelList.size(); i++) {
                    DeviceInfo one = deviceInfos.get(modelList.get(i));
                    if (one != null && (comType <=0 || one.isComType(comType))) {
                        try {
                            IDeviceDriver driver = getDeviceDriver(deviceType, one.getModel());
                            if(comType <=0 || (driver.getComType() & comType) > 0) {
                                list.add(driver);
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, ex.getLocalizedMessage(), ex);
                        }
                    }
                }
                // A type with no list or an empty list reaches the final empty return.
                return list;
            }
        }else{
            // A null type walks every registered model. An empty string only matches models
            // registered with an empty type string.
            for (DeviceInfo one: deviceInfos.values()) {
                if (deviceType == null || one.getDeviceType().equals(deviceType)) {
                    if (comType <=0 || one.isComType(comType)) {
                        try {
                            IDeviceDriver driver = getDeviceDriver(deviceType, one.getModel());
                            if(comType <=0 || (driver.getComType() & comType) > 0) {
                                list.add(driver);
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, ex.getLocalizedMessage(), ex);
                        }
                    }
                }
            }
            return list;
        }

        return list;
    }

    /** 统计符合设备类型与通讯类型的设备驱动数量 */
    public int countDeviceDrivers(String deviceType, int comType, boolean sameComType) {
        // Uses registered DeviceInfo only and creates no drivers. With sameComType, a mask must be
        // exactly equal: a stored 0x3 counts for 0x3 but not for 0x2. Otherwise any shared bit
        // counts, and 0 or below counts all. No "HW" to "BA" mapping applies here.
        int cnt = 0;
        for(DeviceInfo one: deviceInfos.values()) {
            if(deviceType == null || one.getDeviceType().equals(deviceType)) {
                if(sameComType && one.getComType() == comType || !sameComType && (comType <= 0 || one.isComType(comType))) {
                    cnt++;
                }
            }
        }
        return cnt;
    }

    /** 获得所有支持的设备类型 */
    public String[] getDeviceTypes() {
        // Order of registration.
        String[] types = new String[deviceTypes.size()];
        int i = 0;
        for(DeviceTypeInfo one: deviceTypes) {
            types[i++] = one.getDeviceType();
        }
        return types;
    }

    /** 登记设备类型 */
    public void registryDeviceType(String deviceType, String form, String deviceModel, String description) {
        //type不能重复定义
        if(getDeviceTypeInfo(deviceType) != null) {
            // The first registration wins; the form, default model and description of a later one
            // are dropped.
            Log.w(TAG, "DeviceType has already been registered, so skipped");
        }else {
            deviceTypes.add(new DeviceTypeInfo(deviceType, form, deviceModel, description));
        }
    }

    /** 获得设备类型的信息 */
    public DeviceTypeInfo getDeviceTypeInfo(String deviceType) {
        for(DeviceTypeInfo one: deviceTypes) {
            if(one.getDeviceType().equals(deviceType)) {
                return one;
            }
        }
        return null;
    }

    /** 获得设备的信息 */
    public DeviceInfo getDeviceInfo(String deviceModel) {
        // Null for an unknown model.
        return deviceInfos.get(deviceModel);
    }

    /**
     * 加载设备驱动程序
     * 使用普通的XmlPullParser读入文件 -- 逐次调用getEventType方法判断事件类型
     */
    private void loadDeviceDrivers(Context context) {
        //获得驱动程序说明文件
        String fileName = "drivers.xml";
        // Read from the app's assets, not the file system.
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);

            /**************************************************************************************
             * 准备读入文件
             * 使用XmlPullParser读入文件 -- 逐次调用getEventType方法判断事件类型
             *************************************************************************************/
            XmlPullParser parser = Xml.newPullParser();  // 由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(is, "UTF-8");                // 设置输入流 并指明编码方式

            /*************************************************************************************
             * 循环读取每个标记并进行分析
             ************************************************************************************/
            String lastDeviceType = "";
            int eventType = parser.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT) {
                switch(eventType) {
                    case XmlPullParser.START_DOCUMENT : // 事件类型 文档开始
                        break;

                    case XmlPullParser.START_TAG :    // 事件类型 元素开始

                        String tagName = parser.getName();  // 获得元素名
                        // A device element defines a type and becomes the current type for the
                        // model elements that follow it.
                        if("device".equals(tagName)) {
                            //登记设备类型
                            String deviceModel = "";
                            String description = "";
                            String form = "";
                            String deviceType = "";
                            for (int i = parser.getAttributeCount() - 1; i >= 0; i--) {
                                String name = parser.getAttributeName(i);
                                String value = parser.getAttributeValue(i);
                                if (name.equals("model")) {
                                    deviceModel = value;
                                }else if (name.equals("type")) {
                                    deviceType = value;
                                }else if (name.equals("description")) {
                                    description = value;
                                }else if (name.equals("form")) {
                                    form = value;
                                }
                            }

                            //未指定属性时取元素文本
                            if(form.length() == 0) {
                                // nextText reads the body text ("" for an empty element) and
                                // stops at the element's end tag.
                                form = parser.nextText();
                                // With both the attribute and the body empty, the type's default
                                // form is null, and getDeviceMainForm returns that null.
                                if(form != null && form.length() == 0) {
                                    form = null;
                                }
                            }

                            //登记设备类型
                            registryDeviceType(deviceType, form, deviceModel, description);
                            // Set only after registration, so later model elements inherit this
                            // type.
                            lastDeviceType = deviceType;
                        } else if("model".equals(tagName)) {
                            //登记支持的设备与设备驱动
                            String deviceModel = "";
                            String description = "";
                            String form = "";
                            String driver = "";
                            // Inherited from the nearest preceding device element; it is "" before
                            // any device element.
                            String deviceType = lastDeviceType;
                            for (int i = parser.getAttributeCount() - 1; i >= 0; i--) {
                                String name = parser.getAttributeName(i);
                                String value = parser.getAttributeValue(i);
                                if (name.equals("name")) {
                                    deviceModel = value;
                                } else if (name.equals("description")) {
                                    description = value;
                                } else if (name.equals("form")) {
                                    form = value;
                                } else if (name.equals("driver")) {
                                    driver = value;
                                }
                            }

                            //未指定属性时取元素文本
                            if(driver.length() == 0) {
                                // As with form; an empty body gives null, and a null driver
                                // unregisters the model.
                                driver = parser.nextText();
                                if(driver != null && driver.length() == 0) {
                                    driver = null;
                                }
                            }

                            //登记设备驱动
                            registerDeviceInfo(deviceModel, deviceType, driver, form, description);
                        }
                        break;

                    case XmlPullParser.END_TAG :      // 事件类型 元素结束
                        break;

                }// switch(eventType) ...

                // After nextText the parser sits on the element's end tag, so next() moves past
                // the element.
                eventType = parser.next();  // 获得下一个事件类型

            }// while (eventType != XmlPullParser.END_DOCUMENT) ...

            //显示设备类型列表
            Log.i(TAG, "Found device types " + deviceTypes);
            // DeviceInfo and DeviceTypeInfo do not override toString, so the entries print as
            // object identities.
            Log.i(TAG, "Found drivers: " + deviceInfos);

        } catch(FileNotFoundException fnfe) {
            // A missing asset is only logged; init still registers the code-listed drivers.
            Log.e(TAG, "Can't find file '"+fileName+"': ", fnfe);
        } catch (Exception ex) {
            // Any parse error stops reading at that point, and entries registered before it
            // remain.
            Log.e(TAG, "Error when parse xml file '"+fileName+"': ", ex);
        } finally {
            // The stream is closed whether parsing succeeded or failed.
            if(is != null) {
                try {
                    is.close();
                }catch (Exception ex) {
                    //Do nothing.
                }
            }
        }
    }
}
