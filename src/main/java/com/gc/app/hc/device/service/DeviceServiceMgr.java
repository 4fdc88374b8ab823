/*
 * Process-wide registry that maps service names to device services and drives their life cycle
 * together. init runs once and adds a driver service for each model in DeviceConfig's active list.
 * start moves each initial service to active or resumes a paused one, and stop stops the active
 * and paused ones. The status field records which stage the manager is in, and while it is
 * running, newly added services start at once.
 */
package com.gc.app.hc.device.service;

import android.content.Context;
import android.util.Log;

import com.gc.app.hc.device.common.DeviceConfig;
import com.gc.app.hc.device.common.DeviceDriverManager;
import com.gc.app.hc.device.common.IDeviceDriver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Device服务管理器
 *
 */
public class DeviceServiceMgr {
	private static DeviceServiceMgr myInstance = null;
	private static String TAG = "DeviceServiceMgr";

	private Map<String, IDeviceService> _services = new HashMap<String, IDeviceService>();

	/**
	 * -1 before init, 0 after init, 1 after start, and 2 after stop.
	 */
	private int status=-1;

	/**
	 * 构造函数
	 */
	public DeviceServiceMgr(){
		// The first instance built, whether by this constructor or by getInstance, becomes the
		// shared one; later instances stay separate.
		if(myInstance==null){
			myInstance = this;
		}
	}

	/**
	 * 获得唯一实例
	 */
	public static DeviceServiceMgr getInstance() {
		if (myInstance==null) {
			myInstance = new DeviceServiceMgr();
		}
		return myInstance;
	}

	public void init(Context ctx) {
		if(status==-1){
			synchronized (DeviceServiceMgr.this) {
				// Checked again inside the lock so that only one caller loads the configuration.
				if(status==-1){
					status = 0;
					loadServiceConfig(ctx);
				}
			}
		}
	}
	private void loadServiceConfig(Context ctx) {
		DeviceConfig.getInstance().init(ctx);
		DeviceConfig conf = DeviceConfig.getInstance();

		for (String devModel : conf.getActiveDeviceList()) {
			try {
				// A null context is passed. A model without a driver is skipped, and an exception
				// skips only that model.
				IDeviceDriver driver=DeviceDriverManager.getInstance().getDeviceDriver(null, devModel);

				if(driver!=null){
					addService(driver);
				}
			} catch (Exception ex) {
				Log.e(TAG, devModel, ex);
			}
		}
	}

	public void start() {
		synchronized (_services) {
			for (IDeviceService service : _services.values()) {
				try {
					if(service.getState()==IDeviceService.STATE_INIT){
						service.start();
					}else
					if(service.getState()==IDeviceService.STATE_PAUSE){
						service.resume();
					}
				} catch (Exception ex) {
					Log.e(TAG,"Error when start service "+service.getName(), ex);
				}
			}
		}

		// Set even when some services failed to start, and it enables the auto-start in
		// addService.
		status=1;
	}

	public void stop() {
		synchronized (_services) {
			for (IDeviceService service : _services.values()) {
				try {
					if(	service.getState()==IDeviceService.STATE_ACTIVE
						|| service.getState()==IDeviceService.STATE_PAUSE){
						service.stop();
					}
				} catch (Exception ex) {
					Log.e(TAG, "Error when stop service "+service.getName(), ex);
				}
			}
		}

		status=2;
	}

	public void destroy() {
		stop();
		// Services are stopped before they are dropped from the map.
		_services.clear();
	}

	public boolean isRunning() {
		return status==1;
	}
	public boolean isShutdown() {
		return status==2;
	}

	public void addService(IDeviceDriver driver) {
		addService(new DeviceServiceAdapter(driver));
	}

	public void addService(IDeviceService service) {
		IDeviceService oldService;

		synchronized (_services) {
			// Replaces any service already stored under the same name; the old one is stopped
			// outside the lock.
			oldService = _services.put(service.getName(), service);
		}
		// Adding the same instance again changes nothing further.
		if (oldService != service) {
			if (oldService != null) {
				if (oldService.getState() == IDeviceService.STATE_ACTIVE
						|| oldService.getState() == IDeviceService.STATE_PAUSE) {
					oldService.stop();
				}
			}
			// New services start at once only while the manager is running, that is, after start()
			// and before stop().
			if (isRunning() && service.getState()==IDeviceService.STATE_INIT) {
				service.start();
			}
		}
	}

	public void removeService(String name){
		IDeviceService oldService;
		synchronized (_services) {
			oldService=_services.remove(name);
		}
		if(oldService!=null){
			if (oldService.getState() == IDeviceService.STATE_ACTIVE
					|| oldService.getState() == IDeviceService.STATE_PAUSE) {
				oldService.stop();
			}
		}
	}

	/**
	 * Unlike addService and removeService, this neither starts nor stops anything.
	 */
	protected void putService(String name, IDeviceService service) {
		synchronized (_services) {
			if(service==null){
				_services.remove(name);
			}else{
				_services.put(name, service);
			}
		}
	}

	public IDeviceService getService(String name) {
		return _services.get(name);
	}

	/**
	 * The iterators run over the live map, not over a copy.
	 */
	public Iterator<String> getServiceNames() {
		return _services.keySet().iterator();
	}

	public Iterator<IDeviceService> getServices() {
		return _services.values().iterator();
	}

	public Iterator<IDeviceService> getRunningServices() {
		// Collected into a new list, so the returned iterator reflects a single snapshot.
		List<IDeviceService> list = new ArrayList<IDeviceService>();
		for (IDeviceService service : _services.values()) {
			if (service.isActive()) {
				list.add(service);
			}
		}
		return list.iterator();
	}

	public int getRunningServiceCount() {
		int cnt = 0;
		for (IDeviceService service : _services.values()) {
			if (service.isActive()) {
				++cnt;
			}
		}
		return cnt;
	}
}
