/*
 * Gives subclasses a stream-backed port: they open the device and hand its streams in through
 * setInputStream and setOutputStream, and this class reads, writes and closes through them. The
 * port counts as open while an input stream is set. Reads and writes are logged as hex. Writes are
 * refused unless setDoOutput(true) was called and an output stream is present.
 */
package com.gc.app.hc.device.common;

import android.util.Log;

import com.gc.app.hc.device.util.PortsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamPortAdapter implements IStreamPort {

	private static final String TAG = "DeviceStreamPort";

	private String name;
	
	private InputStream is = null;
	
	private OutputStream os = null;
	
	private boolean doOutput = false;
	
	@Override
	public boolean isOpen() {
		// Openness depends on the input stream only; an output stream alone does not make the port
		// open.
		return is != null;
	}
	
	@Override
	public String getName() {
		return this.name;
	}
	
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public void close() {
		if(is != null) {
			// The field is cleared before closing, so isOpen reports false even if close throws.
			InputStream _is_ = this.is;
			this.is = null;
			try{
				_is_.close();
			}catch(Exception e){
				Log.e(TAG, e.getMessage());
			}
		}
		// Failures closing the output stream are ignored, and the field is cleared either way.
		if(os != null){
			try{
				os.close();
			}catch(Exception e){
			}
			os = null;
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return this.is;
	}
	
	protected final void setInputStream(InputStream is){
		this.is = is;
	}
	
	@Override
	public OutputStream getOutputStream() throws IOException {
		return this.os;
	}
	
	protected final void setOutputStream(OutputStream os){
		this.os = os;
	}
	
	@Override
	public int available() throws IOException {
		return is == null ? 0 : is.available();
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}
	
	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		int cnt;
		// With no input stream, read returns -1 as at end of stream instead of throwing.
		if(is == null) {
			cnt = -1;
		}else{
			cnt = is.read(buffer, byteOffset, byteCount);
			if(cnt > 0) Log.d(TAG, "Read  << " + PortsUtil.toHexString(buffer, byteOffset, cnt));
		}
		return cnt;
	}

	@Override
	public void write(int oneByte) throws IOException {
		// The do-output flag is checked before the stream, so a disabled port fails even when an
		// output stream is set.
		if(!isDoOutput()) {
			throw new IOException("OutputStream Operation is unsupported");
		}
		if(os == null) {
			throw new IOException("OutputStream is null");
		}
		os.write(oneByte);
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		if(!isDoOutput()) {
			throw new IOException("OutputStream Operation is unsupported");
		}
		if(os == null) {
			throw new IOException("OutputStream is null");
		}
		os.write(buffer, offset, count);
		Log.d(TAG, "Write >> " + PortsUtil.toHexString(buffer, offset, count));
	}

	@Override
	public void setDoOutput(boolean doOutput) {
		this.doOutput = doOutput;
	}

	@Override
	public boolean isDoOutput() {
		return this.doOutput;
	}

}
