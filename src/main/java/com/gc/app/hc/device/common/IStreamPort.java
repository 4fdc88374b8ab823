/*
 * Abstracts a byte-stream port with a name, open and close, direct access to its input and output
 * streams, read and write calls, and a flag saying whether output is enabled.
 */
package com.gc.app.hc.device.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 字节流接口
 * 
 * 
 *
 */
public interface IStreamPort {
    boolean isOpen();
    String getName();
    void setName(String name);
    void close();
    void open() throws IOException;
    InputStream getInputStream() throws IOException;
    OutputStream getOutputStream() throws IOException;
    int available() throws IOException;
    int read(byte[] buffer) throws IOException;
	/**
	 * Returns the count of bytes placed into buffer from byteOffset; StreamPortAdapter returns -1
	 * when no input stream is set.
	 */
	int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException;
    void write(int oneByte) throws IOException;
    void write(byte[] buffer) throws IOException ;
	void write(byte[] buffer, int offset, int count) throws IOException;
	void setDoOutput(boolean doOutput);
	boolean isDoOutput();
}
