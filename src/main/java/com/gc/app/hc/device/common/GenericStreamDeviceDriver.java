/*
 * Abstract base for drivers that exchange bytes with a device through an IStreamPort that
 * subclasses build in createPort and prepare in configPort. open() creates, configures and opens
 * the port, starts a ReadThread, and starts two daemon timers: one retries opening while the port
 * is closed, and one writes a fixed command at a fixed rate. The read thread passes each chunk to
 * onDataReceived, which buffers partial input and asks checkReceivedData where a valid frame lies
 * before handing it to the byte and string handlers. The port, the reader reference and the status
 * are shared by the caller's thread, the reader and both timer threads.
 */
package com.gc.app.hc.device.common;

import android.util.Log;

import com.gc.app.hc.device.util.PortsUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class GenericStreamDeviceDriver extends GenericDeviceDriver
		implements IStreamDeviceDriver {
	private static final String TAG = "StreamDeviceDriver";
	/**
	 * Read once when the instance is built, so a later change of the log level does not affect
	 * this driver.
	 */
	private boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);
	/**
	 * _portInterval is the retry period, _portTimeout is how long the port may stay closed before
	 * retries stop, and _lastOpeningTime is when the closed state was first seen, with 0 meaning
	 * not yet.
	 */
	private Timer _portTimer = null;
	private long _portInterval = 0;
	private long _portTimeout = 0;
	private long _lastOpeningTime = 0;

	private Timer _cmdTimer = null;
	private byte[] _timerCmdBytes = null;
	private long _cmdInterval = 0;

	private IDataReceivedEventHandler _callback_handler = null;
	private IByteReceivedEventHandler _callback_byteHandler = null;
	private IDataStreamListener _callback_streamListener = null;
	private IStreamPort m_streamPort = null;

	public void setDataReceivedEventHandler(IDataReceivedEventHandler callback_handler) {
		_callback_handler = callback_handler;
	}
	public void setDataReceivedEventHandler(IByteReceivedEventHandler callback_handler) {
		_callback_byteHandler = callback_handler;
	}
	public void setDataStreamListener(IDataStreamListener listener) {
		_callback_streamListener = listener;
	}

	/**
	 * Timers are stopped first so that neither reopens the port nor writes to it while it is being
	 * closed. The port object is kept, so a later open() reuses it without calling createPort or
	 * configPort.
	 */
	public void close() {
		this.stopTimerCommand(this._portTimer);
		this.stopTimerCommand(this._cmdTimer);

		this._cmdTimer = null;
		this._portTimer = null;

		this.checkPortClosed();
	}

	public boolean isOpen() {
		return m_streamPort != null && m_streamPort.isOpen();
	}

	protected abstract void configPort();

	protected abstract IStreamPort createPort();

	/**
	 * The timers restart with the stored settings; the command timer starts only if the port
	 * opened.
	 */
	public void open() {
		this.checkPortOpened();
		this.setCheckPortOpened(_portInterval, _portTimeout);
		this.setTimer(this._timerCmdBytes, this._cmdInterval);
	}

	/**
	 * -999 marks an unknown state; getStatusCode turns it into 0 the first time it is read while
	 * the port is open.
	 */
	private int _lastState = -999;
	private Date _lastStateTime = new Date();

	public int getStatusCode() {
		if (_lastState == -999 && isOpen()) {
			_lastState = 0;
		}
		return _lastState;
	}

	public Date getStatusTime() {
		return _lastStateTime;
	}

	protected void setStatusCode(int state) {
		_lastState = state;
		_lastStateTime = new Date();
	}

	/**
	 * Descriptions are added only when the inherited map has no key 200, so a table that already
	 * holds 200 is returned unchanged.
	 */
	public Map<Object, String> getAllStatus() {
		Map<Object, String> states = super.getAllStatus();
		if (!states.containsKey(200)) {
			states.put(0, "正常");

			states.put(201, "成功打开检测端口");
			states.put(205, "成功接收数据中");
			states.put(210, "处理接收到的数据时出现错误");

			states.put(-500, "检测端口参数配置错误");

			states.put(-503, "检测端口对象不存在");
			states.put(-504, "设备被关闭");
			states.put(-505, "无法打开流");
			states.put(-507, "意外关闭设备(如被拔掉或设备关机)");
			states.put(-508, "设备被拔掉或设备关机");
			states.put(-509, "无法关闭设备");
			states.put(-510, "接收数据时出现错误");
			states.put(-511, "接收数据时串口被断开");

			states.put(-512, "发送数据时出现错误");

			states.put(-999, "未知");
		}

		return states;
	}

	public int getWorkMode() {
		return 0;
	}

	/**
	 * Without a port, setDoOutput does nothing and isDoOutput reports false.
	 */
	public void setDoOutput(boolean doOutput) {
		if (this.m_streamPort != null) {
			this.m_streamPort.setDoOutput(doOutput);
		}
	}

	public boolean isDoOutput() {
		return (this.m_streamPort != null) ? this.m_streamPort.isDoOutput()
				: false;
	}

	private IPropertyProvider _config = DeviceConfig.getInstance();

	public IPropertyProvider getPropertyProvider() {
		return this._config;
	}
	public void setPropertyProvider(IPropertyProvider provider) {
		if (provider == null) {
			this._config = DeviceConfig.getInstance();
		} else {
			this._config = provider;
		}
	}

	/**
	 * Dropping the port makes the next open() call createPort and configPort again.
	 */
	protected void resetStreamPort() {
		this.close();
		if (this.m_streamPort != null) {
			this.m_streamPort = null;
		}
	}

	public IStreamPort getStreamPort() {
		return this.m_streamPort;
	}

	/**
	 * Called by open() and by each tick of the port timer; it does nothing while an existing port
	 * is open.
	 */
	private void checkPortOpened() {
		if (this.m_streamPort == null) {
			this.m_streamPort = createPort();

			if (this.m_streamPort == null) {
				this.setStatusCode(-503);
				Log.e(TAG, "-503");
				return;
			}

			try {
				configPort();
			} catch (Exception e1) {
				// A status already in -500..-502 is kept; any other status becomes -500. The port
				// is then dropped, so the next attempt builds a new one.
				if (this._lastState > -500
						|| this._lastState < -502) {
					this.setStatusCode(-500);
				}
				Log.e(TAG, e1.getMessage());
				this.onError(this.getStatusCode(), e1);
				this.m_streamPort = null;
				return;
			}
			this.m_streamPort.setDoOutput(this.isDoOutput());
		}

		if (!this.m_streamPort.isOpen()) {
			String deviceName = "未知设备";
			IDevice deviceInfo = this.getDeviceInfo();
			if (deviceInfo != null) {
				deviceName = deviceInfo.getName();
			}
			try {
				this.onConnecting();

				this.m_streamPort.open();

				// If open() returns without an exception but the port still reports closed, no
				// reader starts and the status is left as it was.
				if (this.m_streamPort.isOpen()) {
					this.startReadThread();
					this.setStatusCode(201);
					// The command timer is started here only if none exists; setTimer also starts
					// it later if it is still missing.
					if (this._cmdTimer == null) {
						this.startTimerCommand();
					}

					Log.i(TAG,
							deviceName + " 成功打开 " + this.m_streamPort.getName()
									+ " (实现类：" + this.getClass().getName() + ")");

					this.onOpen();
				}
			} catch (Exception ex) {
				// The port object is kept, so the next retry only calls open() on it again.
				this.setStatusCode(-505);

				if (DEBUG) {
					Log.e(TAG,
							deviceName + " 无法打开 "
									+ this.m_streamPort.getName() + " .... ", ex);
				} else {
					Log.e(TAG,
							deviceName + " 无法打开 "
									+ this.m_streamPort.getName() + " .... "
									+ ex.getMessage());
				}

				this.onConnectFail();
			}
		}
	}

	/**
	 * The reader is stopped before the port closes. When the port is already closed, a
	 * non-negative status becomes -507, while an existing error code is kept.
	 */
	private void checkPortClosed() {
		this.stopReadThread();
		if (this.m_streamPort != null && this.m_streamPort.isOpen()) {
			this.closeInternal();
		} else if (this.getStatusCode() >= 0) {
			this.setStatusCode(-507);
		}
	}

	/**
	 * The status becomes -504 before closing. beforeClose and onClose run only if the port was
	 * open, and errors from beforeClose and close are logged, not thrown.
	 */
	private void closeInternal() {

		this.setStatusCode(-504);

		if (this.m_streamPort != null) {
			boolean _isOpen = this.m_streamPort.isOpen();
			if (_isOpen) {
				try {
					this.beforeClose();
				} catch (Exception ex) {
					Log.e(TAG, "Error before close: " + ex.getMessage());
				}
			}
			try {
				this.m_streamPort.close();
			} catch (Exception ex) {
				Log.e(TAG, "Error when close: " + ex.getMessage());
			}
			if (_isOpen) {
				this.onClose();
			}
		}
	}

	public boolean isWaiting() {
		return this._readThread != null && this._readThread.isWaiting();
	}

	private ReadThread _readThread = null;

	/**
	 * An existing reader is kept only while it is alive, blocked in read and not shut down;
	 * otherwise it is stopped and a new one starts.
	 */
	private void startReadThread() {
		if (this._readThread == null || !this._readThread.isAlive()
				|| !this._readThread.isWaiting() || this._readThread.isShutdown()) {
			this.stopReadThread();
			
			this._readThread = new ReadThread();
			this._readThread.start();
		}
	}

	/**
	 * The thread is flagged and detached but not joined, so it may still finish a read that is
	 * already in progress.
	 */
	private void stopReadThread() {
		if (this._readThread != null) {
			if(!this._readThread.isShutdown()){
				this._readThread.shutdown();
			}
			this._readThread = null;
		}
	}

	class ReadThread extends Thread {
		private boolean _shutdown = false;
		private boolean _blocking = false;

		public boolean isWaiting() {
			return this._blocking;
		}

		public boolean isShutdown() {
			return this._shutdown;
		}
		
		/**
		 * The thread is interrupted only while it is blocked in read; otherwise the loop sees the
		 * flag at its next check.
		 */
		public void shutdown() {
			this._shutdown = true;
			if (this._blocking) {
				this.interrupt();
			}
		}

		public void run() {
			if (DEBUG) {
				Log.d(TAG, "ReadThread " + this.getId() + " run");
			}

			int ret = 0;
			byte[] buffer = new byte[1024];
			while (ret >= 0 && !this._shutdown
							&& GenericStreamDeviceDriver.this.isOpen()) {
				try {
					this._blocking = true;
					ret = m_streamPort.read(buffer);
					
					this._blocking = false;

					if (DEBUG) {
						Log.d(TAG, "read " + ret + " byte(s).");
					}

					// A read of 0 bytes, or a negative result, sets -510 if the port is still open
					// and -511 if it is not. A negative result also ends the loop.
					if (ret > 0) {
						GenericStreamDeviceDriver.this.onDataReceived(buffer,
								ret);
					}else{
						if(m_streamPort.isOpen()){
							GenericStreamDeviceDriver.this.setStatusCode(-510);
						}else{
							GenericStreamDeviceDriver.this.setStatusCode(-511);
						}
					}
					
					try{
						this.yield();
					}catch(Exception ex){
					}
				} catch (IOException e) {
					// The port is closed only by the current reader, so a replaced thread cannot
					// close the port for its successor. Every IOException is reported as -510 and
					// ends the loop.
					if (GenericStreamDeviceDriver.this.isOpen()) {
						Log.e(TAG, "read failed (isOpen: true) abortly", e);
						if(GenericStreamDeviceDriver.this._readThread == this){
							GenericStreamDeviceDriver.this.closeInternal();
						}
					} else {
						Log.e(TAG, "read failed (isOpen: false)", e);
					}
					GenericStreamDeviceDriver.this.onError(-510,
							e);
					break;
				}finally{
					this._blocking = false;
				}
			}

			if (DEBUG) {
				Log.d(TAG, "ReadThread " + this.getId() + " out (status="
						+ GenericStreamDeviceDriver.this.getStatusCode() + ", ret="
						+ ret + ", shutdown="
						+ this._shutdown + ",isOpen="
						+ isOpen() + ")");
			}
			
			this._shutdown = true;
			// The reference is cleared only if it still points to this thread, so a newer reader
			// started by startReadThread stays registered.
			if(GenericStreamDeviceDriver.this._readThread == this){
				GenericStreamDeviceDriver.this._readThread = null;
			}
		}
	}

	/**
	 * _buff holds bytes that do not yet form a full frame, lastReceivedTime is the time of the
	 * last chunk, and _rescanning is true while leftover bytes are being checked again.
	 */
	private ByteArrayOutputStream _buff = new ByteArrayOutputStream();
	private long lastReceivedTime = 0;
	private boolean _rescanning = false;

	/**
	 * When bytes are pending, the chunk is appended and the whole buffer is checked; otherwise the
	 * chunk is checked alone. A null result from checkReceivedData keeps the bytes and waits for
	 * more, an array shorter than 2 discards everything, and {start, count} delivers that frame.
	 */
	private void onDataReceived(byte[] data, int count) {
		if (count > 0) {
			try{
				// For example, 3 pending bytes last touched 12 s ago are dropped before the new
				// chunk is used.
				if(this._buff.size() > 0 && System.currentTimeMillis() - this.lastReceivedTime > 10000){//10秒超时
					this._buff.reset();
				}
				this.lastReceivedTime = System.currentTimeMillis();
				
				this.setStatusCode(205);

				// Rescans are skipped so that the listener sees each raw chunk only once.
				if (this._callback_streamListener != null && !this._rescanning) {
					this._callback_streamListener.onRead(this, data, count);
				}

				byte[] totalBytes = null;
				int code = 0;//0-二进制转化为字节数组，1-保留接收到的二进制，2-丢弃接收到的二进制。
				int[] validIndex;
				int validStartIndex = -1;
				int validCount = 0;

				if (this._buff.size() > 0) {
					this._buff.write(data, 0, count);

					totalBytes = this._buff.toByteArray();
					validIndex = checkReceivedData(totalBytes, totalBytes.length);
				} else {
					validIndex = checkReceivedData(data, count);
				}

				if (validIndex == null) {
					code = 1;

					// When totalBytes is non-null, the chunk is already in _buff and must not be
					// written twice.
					if (totalBytes == null) {
						this._buff.write(data, 0, count);
					}
				} else if (validIndex.length < 2) {
					code = 2;

					// Earlier pending bytes are discarded along with the chunk.
					this._buff.reset();
				} else {
					this._buff.reset();
					
					validStartIndex = validIndex[0];
					validCount = validIndex[1];

					// Bytes after the valid range are kept and checked after this frame; for example, with
					// 12 bytes, start 2 and count 8, the last 2 bytes are kept.
					int endIndex = validStartIndex + validCount;
					if (totalBytes == null) {
						if (count > endIndex) {
							this._buff.write(data,endIndex, count - endIndex);
						}
					} else {
						if (totalBytes.length > endIndex) {
							this._buff.write(totalBytes, endIndex, totalBytes
									.length
									- endIndex);
						}
					}
				}

				String _data = null;
				if (code == 0) {
					byte[] bytes = totalBytes == null ? data : totalBytes;

					// The byte handler gets the whole array together with the frame's offset and
					// count, and the string handler gets only the frame as text from getString.
					if (this._callback_byteHandler != null) {
						this._callback_byteHandler.dataReceived(bytes, validStartIndex, validCount);
					}

					if (this._callback_handler != null) {
						_data = getString(bytes, validStartIndex, validCount);
						this._callback_handler.dataReceived(_data);
					}

					if (DEBUG) {
						StringBuilder sb = new StringBuilder();
						sb.append("Received data from ").append(getDeviceInfo().getModel()).append(
								" with Check Code=" + code);
						sb.append(": [").append(getString(data, 0, count))
								.append("]");
						
						if(bytes == data && validStartIndex==0 && validCount == count){
							sb.append(" - valid");
						}else{
							if(_data != null){
								sb.append(", valid data [").append(_data)
								.append("]");
							}else{
								sb.append(", valid data [").append(getString(bytes, validStartIndex, validCount))
								.append("]");
							}
							
							if (bytes == totalBytes && (validStartIndex != 0 || validCount != totalBytes.length)) {
								sb.append(", total buffered [" + getString(totalBytes) + "]");
							}
						}
						
						Log.d(TAG, sb.toString());
					}
				} else if (code == 2) {
					// The first two characters of the hex text are dropped, just as getString
					// does.
					Log.i(TAG, "Discard received hex data ["
							+ PortsUtil.toHexString(data, 0, count).substring(2)
							+ "]");
				} else {
					if (DEBUG) {
						StringBuilder sb = new StringBuilder();
						sb.append("Received hex data [");
						sb.append(PortsUtil.toHexString(data, 0, count).substring(
								2)).append("]");
						sb.append(", total buffered [");
						if(totalBytes == null){
							totalBytes = this._buff.toByteArray();
						}
						sb.append(getString(totalBytes));

						Log.i(TAG, sb.toString());
					} else {
						Log.i(TAG, "Received hex data ["
								+ PortsUtil.toHexString(data, 0, count).substring(2)
								+ "]");
					}
				}

				// Bytes left after a frame are checked at once, as the next call would do.
				if (code == 0 && validCount > 0 && this._buff.size() > 0) {
					// The buffer is emptied before recursing, so the nested call checks the
					// leftover bytes alone. Each recursion needs validCount > 0, so a zero-length
					// frame does not cause a loop.
					byte[] rest = this._buff.toByteArray();
					this._buff.reset();
					this._rescanning = true;
					try {
						this.onDataReceived(rest, rest.length);
					} finally {
						this._rescanning = false;
					}
				}
			}catch(Exception ex){
				// count is above 0 here because of the outer check, so an exception from
				// checkReceivedData or a handler sets 210 and is reported through onError.
				if(count == 0){
					if(this.m_streamPort.isOpen()){
						this.setStatusCode(-510);
					}else{
						this.setStatusCode(-511);
					}
				}else{
					this.setStatusCode(210);
				}
				
				Log.e(TAG,
						"Error when onDataReceived data "
								+ ((count > 0 && data != null) ? PortsUtil.toHexString(
										data, 0, count) : "null") + ": ", ex);
				this.onError(this.getStatusCode(), ex);
			}
		}
	}

	/**
	 * Returns a copy of the pending bytes, because ByteArrayOutputStream.toByteArray copies them.
	 */
	protected byte[] getBufferedData() {
		return this._buff.toByteArray();
	}

	/**
	 * By default every chunk is one frame: {0, byteCount}. Subclasses may return null to wait for
	 * more bytes, an array shorter than 2 to discard them, or {start, count}.
	 */
	public int[] checkReceivedData(byte[] data, int byteCount) {
		int[] result = new int[2];
		result[1] = byteCount;
		return result;
	}

	private byte[] _lastSentData = null;

	protected byte[] getLastSentData() {
		return this._lastSentData;
	}

	public String getString(byte[] data) {
		return this.getString(data, 0, data.length);
	}

	public String getString(byte[] data, int offset, int count) {
		return PortsUtil.toHexString(data, offset, count).substring(2);
	}

	/**
	 * A null string gives an empty array, and any other string is parsed as hex text.
	 */
	public byte[] getBytes(String data) {
		if (data == null) {
			return new byte[0];
		}
		return PortsUtil.fromHexString(data);
	}

	/**
	 * Reads the byte as unsigned; for example, 0xFF gives 255 instead of -1.
	 */
	public static int parseInt(byte data) {
		return data & 0xFF;
	}

	/**
	 * Big-endian unsigned value; for example, high 0x01 and low 0x02 give 256 + 2 = 258.
	 */
	public static int parseInt(byte highByte, byte lowByte) {
		return (lowByte & 0xFF) + ((highByte & 0xFF) << 8);
	}

	public final void write(String data) throws IOException {
		byte[] bytes = this.getBytes(data);
		this.write(bytes);
	}

	/**
	 * Only an IOException is caught: it is reported as -512 and not rethrown, and the listener
	 * hears only of successful writes. _lastSentData is set even when the write fails.
	 */
	public void write(byte[] data) throws IOException {
		try {
			this.m_streamPort.write(data, 0, data.length);
			if (this._callback_streamListener != null) {
				this._callback_streamListener.onWrite(this, data);
			}
		} catch (IOException ex) {
			this.onError(-512, ex);
		}
		this._lastSentData = data;
	}

	public long getCheckPortInterval() {
		return this._portInterval;
	}

	/**
	 * The timer runs as a daemon at a fixed rate, and its first tick comes one interval after the
	 * call. With interval 1000 and timeout 5000 while the port stays closed, the tick at 1 s
	 * records the time and the ticks at 2 to 5 s retry. At 6 s, 5000 ms have passed, so the timer
	 * stops without trying again. A timeout of 0 retries without end.
	 */
	public void setCheckPortOpened(long interval, long timeout) {
		if (this._portTimer != null) {
			this.stopTimerCommand(this._portTimer);
			this._portTimer = null;
		}

		this._portInterval = interval;
		this._portTimeout = timeout;
		this._lastOpeningTime = 0;
		if (this._portInterval > 0) {
			this._portTimer = new Timer(true);
			this._portTimer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					if (GenericStreamDeviceDriver.this._portTimeout > 0
							&& (GenericStreamDeviceDriver.this.m_streamPort == null || !GenericStreamDeviceDriver.this.m_streamPort
									.isOpen())) {
						if (GenericStreamDeviceDriver.this._lastOpeningTime == 0) {
							GenericStreamDeviceDriver.this._lastOpeningTime = System
									.currentTimeMillis();
						} else if (System.currentTimeMillis()
								- GenericStreamDeviceDriver.this._lastOpeningTime >= GenericStreamDeviceDriver.this._portTimeout) {
							GenericStreamDeviceDriver.this
									.stopTimerCommand(GenericStreamDeviceDriver.this._portTimer);
							GenericStreamDeviceDriver.this._portTimer = null;
							return;
						}
					} else {
						// An open port resets the clock, so the timeout applies again after each
						// later disconnect.
						GenericStreamDeviceDriver.this._lastOpeningTime = 0;
					}
					GenericStreamDeviceDriver.this.checkPortOpened();
				}
			}, this._portInterval, this._portInterval);
		}
	}

	/**
	 * A null or empty command stores no bytes, which only stops the command timer.
	 */
	public void setTimer(String command, long interval) {
		byte[] bytes = null;
		if (command != null && command.length() > 0) {
			bytes = this.getBytes(command);
		}
		this.setTimer(bytes, interval);
	}

	/**
	 * Any running timer is always stopped. A new one starts only while the port is open; otherwise
	 * open() starts it later from the stored values.
	 */
	public void setTimer(byte[] command, long interval) {
		this.stopTimerCommand(this._cmdTimer);
		this._cmdTimer = null;

		this._timerCmdBytes = command;
		this._cmdInterval = interval;

		if (this._timerCmdBytes != null && this._timerCmdBytes.length > 0
				&& this._cmdInterval > 0 && this.isOpen()) {
			this.startTimerCommand();
		}
	}

	public byte[] getTimerCommand() {
		return this._timerCmdBytes;
	}

	/**
	 * The first write happens at once (delay 0) and then every interval. Ticks that fall while the
	 * port is closed are skipped, and write errors are only logged.
	 */
	private void startTimerCommand() {
		if (this._cmdInterval > 0 && this._timerCmdBytes != null
				&& this._timerCmdBytes.length > 0) {
			this._cmdTimer = new Timer(true);
			this._cmdTimer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					if (GenericStreamDeviceDriver.this.isOpen()) {
						try {
							GenericStreamDeviceDriver.this.write(_timerCmdBytes);
						} catch (Exception e) {
							Log.e(TAG, e.getMessage());
						}
					}
				}
			}, 0, this._cmdInterval);
		}
	}

	private void stopTimerCommand(Timer timer) {
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception ex) {
				Log.e(TAG, "Can't stop timer " + timer + ": "
						+ ex.getMessage() + "\n" + ex);
			}
		}
	}
}
