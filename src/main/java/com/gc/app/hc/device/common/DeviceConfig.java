package com.gc.app.hc.device.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class DeviceConfig implements IPropertyProvider {

	private static DeviceConfig myInstance = null;
	private static String PREF_KEY = "HealthService";

	/** default configuration */
	private Map<String, String> m_defProps = new HashMap<String, String>();

	private Map<String/* model */, Map<String/* propertyName */, String/* propertyValue */>> _allDevProps = new HashMap<String, Map<String, String>>();

	private Gson gson = new Gson();
	private boolean initialized = false;

	/**
	 * Only the first instance created, including one from a subclass, becomes the shared instance.
	 */
	protected DeviceConfig() {
		if (myInstance == null) {
			myInstance = this;
		}
	}

	/**
	 * When inited with {@link #init(Context)} this method always returns true.
	 * 调用方法{@link #init(Context)}后始终返回true.
	 */
	public boolean isInitialized() {
		return this.initialized;
	}

	public static DeviceConfig getInstance() {
		if (myInstance == null) {
			myInstance = new DeviceConfig();
		}
		return myInstance;
	}

	// ---------------------------------------------------------------------------
	// property access
	//
	@Override
	public String getProperty(String name) {
		return this.m_defProps.get(name);
	}

	public String getProperty(String name, String defaultValue) {
		String val = this.m_defProps.get(name);
		if (val != null) {
			return val;
		} else {
			return defaultValue;
		}
	}

	@Override
	public void setProperty(String name, String value) {
		this.m_defProps.put(name, value);
	}

	// ---------------------------------------------------------------------------
	// device configuration
	//
	/**
	 * Models of the active devices. 激活设备的Model列表。
	 * 
	 * @see #getDeviceProperties(String)
	 */
	public Collection<String> getActiveDeviceList() {
		return this._allDevProps.keySet();
	}

	/**
	 * Drivers of the active devices. Models whose driver cannot be loaded are
	 * skipped.
	 * 
	 * @param comType
	 *            0 for all driver; 若为0则返回全部设备驱动.
	 * @see #getDeviceProperties(String)
	 * @see IDeviceDriver#getComType()
	 */
	public List<IDeviceDriver> getActiveDriverList(int comType) {
		List<IDeviceDriver> drivers = new ArrayList<IDeviceDriver>();
		for (String oneModel : getActiveDeviceList()) {
			try {
				IDeviceDriver driver = DeviceDriverManager.getInstance()
						.getDeviceDriver(null, oneModel);
				// A positive comType keeps a driver only if its type shares a bit with the mask.
				// For example, mask 3 keeps drivers of type 1, 2 or 3. A driver that fails to load
				// is skipped rather than ending the scan.
				if (comType > 0 && (driver.getComType() & comType) <= 0) {
					continue;
				} else {
					drivers.add(driver);
				}
			} catch (Exception e) {
				continue;
			}
		}
		return drivers;
	}

	/**
	 * Get active device model by device type. 根据某一类型的设备获取正在使用的设备Model.
	 * 
	 * @param deviceType
	 *            Device type.
	 * @return null if: currently no device is active for this device type.
	 */
	public String getActiveDevice(String deviceType) {
		String oneModel = null;
		for (Iterator<String> i01 = getActiveDeviceList().iterator(); i01
				.hasNext();) {
			oneModel = i01.next();
			// The first match in key-set order wins. With several active models of the same type,
			// which one is returned depends on the map's iteration order.
			if (DeviceDriverManager.getInstance().existDeviceDriver(deviceType,
					oneModel)) {
				return oneModel;
			}
		}
		return null;
	}

	/**
	 * Is there any device can use the given communication definition. 是否存在某
	 * 个正在使用中的设备可以使用指定的通信方式.
	 * 
	 * @param comType
	 *            Communication type mask. If 0 the method always returns false.
	 * @return false if: no device can use the mask.
	 */
	public boolean hasActiveDevice(int comType) {
		for (String oneModel : getActiveDeviceList()) {
			try {
				IDeviceDriver driver = DeviceDriverManager.getInstance()
						.getDeviceDriver(null, oneModel);
				// A mask of 0 never matches, so the method then returns false.
				if ((driver.getComType() & comType) <= 0) {
					continue;
				} else {
					return true;
				}
			} catch (Exception e) {
				continue;
			}
		}
		return false;
	}

	/**
	 * Device's properties, or {@code null} if the device is not active. 设备的属性。
	 */
	public Map<String/* name */, String/* value */> getDeviceProperties(
			String deviceModel) {
		return this._allDevProps.get(deviceModel);
	}

	/**
	 * Return the device property value. 获取设备属性.
	 * 
	 * @return null if return value is null or if the property has not been set.
	 */
	public String getDeviceProperty(String deviceModel, String name) {
		String val = null;
		Map<String, String> props = this._allDevProps.get(deviceModel);
		if (props != null) {
			val = props.get(name);
		}
		return val;
	}

	/**
	 * Set device property. 设置设备属性.
	 * 
	 * @param name
	 *            property name.
	 * @param value
	 *            property value , null will remove the property if exists.
	 */
	public void setDeviceProperty(String deviceModel, String name, String value) {
		Map<String, String> props = this._allDevProps.get(deviceModel);
		// A null value for a model with no map does not create an empty entry, so removing a
		// property never marks a model active.
		if (props == null && value != null) {
			props = new HashMap<String, String>();
			this._allDevProps.put(deviceModel, props);
		}
		if (props != null) {
			if (value == null) {
				props.remove(name);
			} else {
				props.put(name, value);
			}
		}
	}

	/**
	 * Add a device by model into active device configuration. The device's
	 * property for active device list not effected. 往激活设备列表中新增设备属性（现有的不会被重置）.
	 * 
	 * @param deviceModel
	 *            Device model.
	 */
	public synchronized void addDevice(String deviceModel) {
		// An existing entry keeps its properties, so adding a device twice does not reset it.
		if (!this._allDevProps.containsKey(deviceModel)) {
			Map<String, String> props = this._allDevProps.get(deviceModel);
			if (props == null) {
				props = new HashMap<String, String>();
				this._allDevProps.put(deviceModel, props);
			}
		}
	}

	/**
	 * Remove one device from active device configuration. 除一个激活设备属性.
	 * 
	 * @param deviceModel
	 *            Device model.
	 */
	public synchronized void removeDevice(String deviceModel) {
		this._allDevProps.remove(deviceModel);
	}

	/**
	 * Remove one device type from active device configuration. 除一类激活设备属性.
	 * 
	 * @param deviceType
	 *            Device type.
	 */
	public synchronized void removeDeviceType(String deviceType) {
		String oneModel = null;
		for (Iterator<String> i01 = this._allDevProps.keySet().iterator(); i01
				.hasNext();) {
			oneModel = i01.next();
			if (DeviceDriverManager.getInstance().existDeviceDriver(deviceType,
					oneModel)) {
				// Removal goes through the iterator, so the key set can shrink during the loop
				// without a concurrent modification error.
				i01.remove();
			}
		}
	}

	/**
	 * Load configuration from SharedPreferences, only once.
	 * 
	 * @see #saveConfig(Context)
	 */
	public void init(Context context) {
		if (this.initialized) {
			return;
		}
		// The flag is set before loading, so a failed or partial load is never retried by a later
		// call.
		this.initialized = true;
		DeviceDriverManager.getInstance().init(context);

		SharedPreferences prefs = context.getSharedPreferences(PREF_KEY,
				Context.MODE_PRIVATE);

		// When "deviceConfig_db" is true, loading goes only through loadConfig_db and neither
		// preference key is read.
		if (prefs.getBoolean("deviceConfig_db", false)) {
			loadConfig_db(context);
			return;
		}

		String conf_defalt = prefs.getString("default", "");
		if (conf_defalt.length() > 0) {
			this.m_defProps.putAll(this.gson.fromJson(conf_defalt, Map.class));
		}

		String conf_devices = prefs.getString("activeDevices", "");
		if (conf_devices.length() == 0) {
			return;
		}

		try {
			// A successful parse replaces the whole map, dropping any device added before init.
			// Gson builds the maps itself, so their concrete type is decided by Gson, not by this
			// class.
			this._allDevProps = this.gson.fromJson(conf_devices, Map.class);
			Log.i(getClass().getSimpleName(), "Found conf_devices "
					+ this._allDevProps);
			return;
		} catch (Exception ex) {
			Log.e(getClass().getSimpleName(),
					"Error when parse conf_devices '" + conf_devices + "':", ex);
		}

		// not JSON: a model list with one "dev_<model>" entry per device,
		// converted to the JSON form and the old entries removed
		StringTokenizer st = new StringTokenizer(conf_devices, ",;");
		while (st.hasMoreTokens()) {
			String oneDevModel = st.nextToken();
			if (DeviceDriverManager.getInstance().getDeviceInfo(oneDevModel) == null) {
				continue;
			}
			addDevice(oneDevModel);
			String oneDevConf = prefs.getString("dev_" + oneDevModel, "");
			if (oneDevConf == null || oneDevConf.length() <= 0) {
				continue;
			}
			Map<String, String> oneDevProps = parseOneConfProps(oneDevConf);
			if (oneDevProps != null && oneDevProps.size() > 0) {
				this._allDevProps.put(oneDevModel, oneDevProps);
			}
		}
		// The JSON form is written before the old "dev_" keys are removed, so the legacy data
		// stays in place until the converted copy has been committed.
		saveConfig(context);
		SharedPreferences.Editor editor = prefs.edit();
		for (String one : prefs.getAll().keySet()) {
			if (one.startsWith("dev_")) {
				editor.remove(one);
			}
		}
		editor.commit();
	}

	/**
	 * Save configuration on SharedPreferences
	 * 
	 * @param context
	 *            If null this method throws an exception
	 * 
	 * @see #init(Context)
	 */
	public void saveConfig(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_KEY,
				Context.MODE_PRIVATE);

		if (prefs.getBoolean("deviceConfig_db", false)) {
			saveConfig_db(context);
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Clearing this key keeps the JSON format in use on later loads and saves.
		editor.remove("deviceConfig_db");

		// Empty maps remove their keys instead of storing "{}", so init sees an empty string and
		// skips parsing.
		if (this.m_defProps.size() == 0) {
			editor.remove("default");
		} else {
			editor.putString("default", this.gson.toJson(this.m_defProps));
		}

		if (this._allDevProps.size() == 0) {
			editor.remove("activeDevices");
		} else {
			String activeDevices = this.gson.toJson(this._allDevProps);
			editor.putString("activeDevices", activeDevices);
		}

		editor.commit();
	}

	private void loadConfig_db(Context context) {
	}

	private void saveConfig_db(Context context) {
	}

	private Map<String, String> parseOneConfProps(String oneDev) {
		if (oneDev == null || oneDev.length() == 0) {
			return null;
		}

		Map<String, String> oneProps = new HashMap<String, String>();
		String[] propArray = oneDev.split(";");

		String one;
		int pos;
		// Entry 0 of a legacy entry is the model and is skipped. For example, "M1;port=2;baud"
		// gives {port=2}: "baud" has no '='.
		for (int i = 1/* skip model */; i < propArray.length; i++) {
			one = propArray[i];
			if (one == null || one.length() <= 0) {
				continue;
			}

			pos = one.indexOf('=');
			// A pos of 0 means an empty name, so "=x" is dropped as well as entries with no '='.
			if (pos <= 0) {
				continue;
			}

			oneProps.put(one.substring(0, pos), one.substring(pos + 1));
		}
		return oneProps;
	}
}
