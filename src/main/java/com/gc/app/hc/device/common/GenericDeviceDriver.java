/*
 * Base device driver that turns status codes into text through a lazily built map, caches the
 * device model, and resolves configuration properties through the owner object or, failing that,
 * the DeviceConfig singleton. open(Runnable) and close(Runnable) hand a CallbackThead to
 * ThreadPoolUtils, which calls the no-argument open() or close() and then the callback on that
 * worker thread. Connection events are passed on to every registered status listener.
 */
package com.gc.app.hc.device.common;

import android.content.Context;

import com.gc.app.hc.device.util.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用设备驱动基类
 *
 */
public abstract class GenericDeviceDriver implements IDeviceDriver {
	/**
	 * Built on the first lookup and reused afterwards; its keys are boxed Integers, even though
	 * the type says Object.
	 */
	private Map<Object, String> _statusMaps = null;
	private String m_deviceModel = null;

	/**
	 * 设备物主对象
	 */
	private Object _owner = null;

	/**
	 * 设备监听者列表
	 */
	private ArrayList<IDeviceStatusListener> m_listeners = new ArrayList<IDeviceStatusListener>();

	@Override
	public boolean initialize(Context context) {
		return true;
	}

	@Override
	public String getStatus() {
		int code = getStatusCode();
		return getStatusDescription(code);
	}

	/**
	 * 获取状态码的说明
	 * 
	 * @param state 状态码
	 * @return
	 */
	public String getStatusDescription(int state) {
		// getAllStatus is dispatched virtually, so a subclass override fills this cache with its
		// extra codes on the first lookup.
		if (_statusMaps == null) {
			_statusMaps = getAllStatus();
		}

		// The int is autoboxed to an Integer to match the stored keys; for example, code 7 with no
		// entry gives "未知(7)".
		return _statusMaps.containsKey(state) ? _statusMaps.get(state) : "未知(" + state + ")";
	}

	/**
	 * 获取所有状态码以及对应的说明
	 * 
	 * @return
	 */
	public Map<Object, String> getAllStatus() {
		// Subclass overrides add their entries into this same instance, so the base entries and
		// the subclass entries share one map.
		if (_statusMaps == null) {
			_statusMaps = new HashMap<Object, String>();
			_statusMaps.put(0, "正常");
			_statusMaps.put(-1, "错误");
			_statusMaps.put(-999, "未知");
		}

		return _statusMaps;
	}

	@Override
	public int getDeviceType() {
		return getDeviceInfo().getDeviceType();
	}

	@Override
	public int getComType() {
		return getDeviceInfo().getComType();
	}

	@Override
	public String getMachineNo() {
		return null;
	}

	@Override
	public int getRetryTimes() {
		return 10;
	}

	/**
	 * 获取设备型号，首次调用时从设备信息中读取并缓存。
	 * 设备型号用于获取设备的可配置参数项
	 * 
	 * @see DeviceConfig#getDeviceProperty(String, String)
	 * @see #getProperty(String)
	 */
	@Override
	public String getDeviceModel() {
		// Only a non-null model is cached; if getModel returns null, it is read again on every
		// call.
		if (m_deviceModel == null) {
			m_deviceModel = getDeviceInfo().getModel();
		}

		return m_deviceModel;
	}

	/**
	 * 获取设备物主对象
	 * 
	 * @return 设备物主对象
	 */
	public Object getOwner() {
		return _owner;
	}

	/**
	 * 设置设备物主对象，若其实现了IPropertyProvider，则用于获取设备驱动所需要的参数项。
	 * 
	 * @param value
	 * @see IDeviceDriver#getProperty(String)
	 */
	public void setOwner(Object value) {
		_owner = value;
	}

	@Override
	public void setPropertyProvider(IPropertyProvider provider) {
		// The provider shares the _owner field, so setOwner and setPropertyProvider overwrite each
		// other.
		_owner = provider;
	}

	/**
	 * 获取属性提供者
	 * 
	 * @return
	 */
	public IPropertyProvider getPropertyProvider() {
		return _owner != null && _owner instanceof IPropertyProvider ? (IPropertyProvider) _owner
				: DeviceConfig.getInstance();

	}

	@Override
	public String getProperty(String name) {
		IPropertyProvider provider = getPropertyProvider();
		if (provider == null) {
			return null;
		}

		// 适应DeviceConfig的设备配置结构
		if (provider instanceof DeviceConfig) {
			// A model-specific value takes priority; when it is null, the lookup falls through to
			// the provider's general getProperty.
			String val = ((DeviceConfig) provider).getDeviceProperty(getDeviceModel(), name);

			if (val != null) {
				return val;
			}
		}

		return provider.getProperty(name);
	}

	/**
	 * 获取指定名称的属性值，若不存在，则返回给定的默认值
	 *
	 * @param name         名称
	 * @param defaultValue 默认值
	 * @return
	 * @see IPropertyProvider#getProperty(String, String)
	 */
	public String getProperty(String name, String defaultValue) {
		String val = getProperty(name);
		return val != null ? val : defaultValue;
	}

	/**
	 * 以异步模式打开设备驱动的连接状态
	 * 
	 * @param callback
	 */
	@Override
	public void open(Runnable callback) {
		// Type 0 runs open() on a pool thread, so the callback also runs on that thread and not on
		// the caller's.
		Thread t = new CallbackThead(0, callback);
		ThreadPoolUtils.execute(t);
	}

	/**
	 * 以异步模式关闭设备驱动的连接状态
	 * 
	 * @param callback
	 */
	@Override
	public void close(Runnable callback) {
		Thread t = new CallbackThead(1, callback);
		ThreadPoolUtils.execute(t);
	}

	@Override
	public void onConnecting() {
		// Listeners are called in order on the caller's thread; adding or removing a listener from
		// inside the callback makes the iterator throw ConcurrentModificationException.
		for (IDeviceStatusListener l : m_listeners) {
			l.onConnecting(this);
		}
	}

	@Override
	public void onConnectFail() {
		for (IDeviceStatusListener l : m_listeners) {
			l.onConnectFail(this);
		}
	}

	@Override
	public void onOpen() {
		for (IDeviceStatusListener l : m_listeners) {
			l.onOpen(this);
		}
	}

	@Override
	public String getOpenedTip() {
		return null;
	}

	protected void beforeClose() {
	}

	@Override
	public void onClose() {
		for (IDeviceStatusListener l : m_listeners) {
			l.onClose(this);
		}
	}

	@Override
	public void onError(int code, Throwable e) {
		for (IDeviceStatusListener l : m_listeners) {
			l.onError(this, code, e);
		}
	}

	@Override
	public void setListener(IDeviceStatusListener listener) {
		// Replaces the whole list with at most one listener; passing null just clears it.
		m_listeners.clear();

		if (listener != null) {
			m_listeners.add(listener);
		}
	}

	@Override
	public List<IDeviceStatusListener> getListeners() {
		// This is a shallow copy, so callers cannot change the internal list, but they share the
		// listener objects.
		return (ArrayList<IDeviceStatusListener>) m_listeners.clone();
	}

	@Override
	public void addListener(IDeviceStatusListener listener) {
		// Duplicates are detected with equals and ignored.
		if (!m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
	}

	@Override
	public void removeListener(IDeviceStatusListener listener) {
		m_listeners.remove(listener);
	}

	class CallbackThead extends Thread {
		private int methodType = 0;
		private Runnable callback = null;

		public CallbackThead(int methodType, Runnable callback) {
			this.methodType = methodType;
			this.callback = callback;
		}

		@Override
		public void run() {
			// Any value other than 0 or 1 skips both calls and only runs the callback.
			if (methodType == 0) {
				open();
			} else if (methodType == 1) {
				close();
			}

			if (callback != null) {
				callback.run();
			}
		}
	}

}
