/*
 * Turns accelerometer readings into shake callbacks. The constructor calls start(), which
 * registers this object with the system sensor manager. Each evaluated event measures how fast the
 * reading changed since the last one, and enough fast samples inside a 2.5 second window call the
 * OnShakeListener. A status field moves between stopped, running and paused: pause() keeps the
 * registration but makes events be ignored, and stop() unregisters.
 */
package com.gc.app.common.sensor.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * 摇晃传感器
 * 
 */
public class ShakeListener implements SensorEventListener {
	/**
	 * Minimum gap in milliseconds between two evaluated samples; events arriving sooner are
	 * dropped without updating the stored readings.
	 */
	private static final int UPTATE_INTERVAL_TIME = 70;
	private static final int SPEED_SHRESHOLD = 300;
	private static final int STATE_STOP = 0x00;
	private static final int STATE_RUNNING = 0x01;
	private static final int STATE_PAUSE = 0x02;
	private Context mContext;
	private SensorManager sensorManager;
	private Sensor sensor;
	private long lastUpdateTime;
	/**
	 * Starts at 0, which equals STATE_STOP, so the first start() registers the listener.
	 */
	private int status = 0;
	/**
	 * Strong samples (speed of at least 200) counted in the current 2500 ms window.
	 */
	private int shakeCnt;
	private long lastShakeTime;
	private OnShakeListener onShakeListener;
	/**
	 * Set while onShake runs, so any event delivered during the callback is ignored.
	 */
	private boolean processingShake = false;
	private float lastX;
	private float lastY;
	private float lastZ;

	/**
	 * Registration happens here, so a caller must call stop() to release the sensor.
	 */
	public ShakeListener(Context c) {
		mContext = c;
		start();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		if (onShakeListener == null || status != STATE_RUNNING
				|| processingShake) {
			return;
		}
		// Uses wall-clock time, not the event timestamp; on the first evaluated event
		// lastUpdateTime is 0, so the interval is huge, the speed is near zero and the counter
		// resets.
		long currentUpdateTime = System.currentTimeMillis();
		// 两次检测的时间间隔
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// 判断是否达到了检测时间间隔
		if (timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}
		// 现在的时间变成last时间
		lastUpdateTime = currentUpdateTime;

		// 获得x,y,z坐标
		float x = event.values[SensorManager.DATA_X];
		float y = event.values[SensorManager.DATA_Y];
		float z = event.values[SensorManager.DATA_Z];
		// 获得x,y,z的变化值
		float xd = x - lastX;
		float yd = y - lastY;
		float zd = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;

		// 用这个值来判断手机是否呈摇晃的状态
		double d = Math.sqrt(xd * xd + yd * yd + zd * zd);
		// Change per second: deltas (3, 4, 0) over 100 ms give d = 5 and speed = 5 / 100 * 1000 =
		// 50.
		double speed = d / timeInterval * 1000;
		// A calm sample clears any partial count.
		if (speed < 50) {
			shakeCnt = 0;
			return;
		}
		// Speeds from 50 to 100 neither reset nor count, and speeds from 100 to 200 are only
		// logged.
		if (speed > 100) {
			Log.w("DEBUG", "[" + shakeCnt + "] " + speed + "/" + timeInterval);
			if (speed < 200) {
				return;
			}
			// The first strong sample more than 2500 ms after the window start opens a new window
			// with count 1; lastShakeTime marks only that start and is not moved by later samples.
			if (currentUpdateTime - lastShakeTime > 2500) {
				shakeCnt = 1;
				lastShakeTime = currentUpdateTime;
			} else {
				shakeCnt++;
			}
			// Fires on the third strong sample in a window (for example 220, 250 and 230 within
			// 2.5 s) or at once on any sample of at least 300.
			if (shakeCnt < 3 && speed < 300) {
				return;
			}
			// The counter is cleared so the next shake needs a fresh count, and finally clears the
			// flag even if the callback throws.
			shakeCnt = 0;
			processingShake = true;
			try {
				onShakeListener.onShake();
			} finally {
				processingShake = false;
			}
		}
	}

	/**
	 * A null listener makes onSensorChanged ignore every event.
	 */
	public void setOnShakeListener(OnShakeListener onShakeListener) {
		this.onShakeListener = onShakeListener;
	}

	/**
	 * 启动
	 */
	public void start() {
		// From stopped, the manager and default accelerometer are looked up once and reused;
		// without an accelerometer the status stays stopped. From paused only the status changes,
		// because the registration was kept. When running, nothing happens.
		switch (status) {
		case STATE_STOP:
			if (sensor == null) {
				sensorManager = (SensorManager) mContext
						.getSystemService(Context.SENSOR_SERVICE);
				if (sensorManager != null) {
					// 获得正确的加速度传感器类型
					sensor = sensorManager
							.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				}
			}
			if (sensor != null) {
				sensorManager.registerListener(this, sensor,
						SensorManager.SENSOR_DELAY_GAME);
				status = STATE_RUNNING;
			}
			return;
		case STATE_PAUSE:
			status = STATE_RUNNING;
			return;
		default:
			return;
		}
	}

	/**
	 * 停止
	 */
	public void stop() {
		// Also unregisters from paused, since pause() leaves the listener registered.
		if (status != STATE_STOP) {
			sensorManager.unregisterListener(this);
			status = STATE_STOP;
		}
	}

	/**
	 * 暂停
	 */
	public void pause() {
		// Events keep arriving while paused but are discarded at the top of onSensorChanged.
		if (status == STATE_RUNNING) {
			status = STATE_PAUSE;
		}
	}

	public boolean isRunning() {
		return status == STATE_RUNNING;
	}

	public interface OnShakeListener {
		public void onShake();
	}
}
