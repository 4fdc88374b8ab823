/*
 * Wraps one device driver in the IDeviceService life cycle. start opens the driver from the
 * initial state, pause closes it, resume reopens it from pause, and stop closes it. Each state
 * change calls an empty hook that subclasses can override.
 */
package com.gc.app.hc.device.service;

import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.common.IDeviceDriver;

public class DeviceServiceAdapter implements IDeviceService {
	private String serviceName = null;
	private IDeviceDriver driver = null;

	private int _state = 0;

	public DeviceServiceAdapter(IDeviceDriver driver) {
		this.driver = driver;
	}

	public DeviceServiceAdapter(String name, IDeviceDriver driver) {
		this.serviceName = name;
		this.driver = driver;
	}

	@Override
	public String getName() {
		// Without a given name the driver's class name is used, so two unnamed adapters for the
		// same driver class share a name.
		return serviceName != null ? serviceName : driver.getClass().getName();
	}

	@Override
	public IDevice getDeviceInfo() {
		return getDeviceDriver().getDeviceInfo();
	}

	@Override
	public IDeviceDriver getDeviceDriver() {
		return driver;
	}

	@Override
	public int getState() {
		return _state;
	}

	@Override
	public boolean isActive() {
		return _state == STATE_ACTIVE && driver.isOpen();
	}

	@Override
	public boolean start() {
		// Works only from STATE_INIT and marks the service active even if the driver failed to
		// open; the return value reports whether it opened.
		if (_state == STATE_INIT) {
			driver.open();
			_state = STATE_ACTIVE;
			if (driver.isOpen())
				onStart(driver);
		}
		return driver.isOpen();
	}

	@Override
	public boolean pause() {
		boolean ret;
		if (_state != STATE_ACTIVE && !driver.isOpen()) {
			ret = false;
		} else {
			driver.close();
			_state = STATE_PAUSE;
			if (!driver.isOpen()) {
				onPause(driver);
			}
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean resume() {
		boolean ret;
		if (_state == STATE_PAUSE) {
			driver.open();
			_state = STATE_ACTIVE;
			if (driver.isOpen()) {
				onResume(driver);
				// Checked again because onResume may have closed the driver.
				if (driver.isOpen())
					onStart(driver);
			}
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean stop() {
		boolean ret;
		// Allowed only from active or paused, and onStop runs even if close left the driver open.
		if (_state != STATE_ACTIVE && _state != STATE_PAUSE) {
			ret = false;
		} else {
			driver.close();
			_state = STATE_STOP;
			onStop(driver);
			ret = true;
		}
		return ret;
	}

	protected void onStart(IDeviceDriver driver) {
	}

	protected void onPause(IDeviceDriver driver) {
	}

	protected void onResume(IDeviceDriver driver) {
	}

	protected void onStop(IDeviceDriver driver) {
	}

}
