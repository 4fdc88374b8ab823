/*
 * Compresses and decompresses whole byte arrays in the GZIP format, in memory. zip lets the caller
 * choose the deflate level. unzip reads in 4 KB chunks until the stream ends.
 */
package com.gc.app.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP 压缩/解压 (与 DESedeEncryptor 的流方式相同的格式)
 */
public class Zipper {

	/**
	 * 压缩
	 * 
	 * @param level
	 *            压缩级别 (0-9)
	 */
	public static byte[] zip(byte[] data, final int level) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// GZIPOutputStream has no level parameter, so an anonymous subclass sets the level on its
		// protected Deflater in an instance initializer.
		GZIPOutputStream gos = new GZIPOutputStream(bos) {
			{
				def.setLevel(level);
			}
		};
		gos.write(data);
		// close finishes the deflater and writes the GZIP trailer. Reading the buffer before this
		// would return truncated data.
		gos.close();
		return bos.toByteArray();
	}

	/**
	 * 解压, 不是 GZIP 数据时抛出异常
	 */
	public static byte[] unzip(byte[] data) throws IOException {
		InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// The loop ends only at -1. A read of 0 bytes just writes nothing and continues.
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}
}
