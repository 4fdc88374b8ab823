/*
 * Static helpers for turning device bytes into text and back. They handle Base64, hex (selected by
 * an encoding name starting with "BCD") and charset text, along with unsigned byte reads and an
 * XOR checksum. Charset names pass through formatCharset before use, and any name the platform
 * rejects falls back to the default charset. Hex output always begins with "0x", and fromHexString
 * accepts input with or without that prefix.
 */
package com.gc.app.hc.device.util;

import android.util.Base64;
import android.util.Xml;

import java.io.ByteArrayOutputStream;

public class PortsUtil {

	/**
	 * Lowercase digits, so hex output is lowercase. fromHexString still parses either case.
	 */
	private static char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * "BASE64" is matched without regard to case, while "BCD" is a case-sensitive prefix. An empty
	 * charset becomes UTF-8, but it is used only in the plain-text branch.
	 */
	public static byte[] getBytes(String s, String enc, String charset) {
		if (charset == null || charset.length() == 0)
			charset = "UTF-8";

		byte[] bytes;

		if (enc.equalsIgnoreCase("BASE64"))
			bytes = Base64.decode(getBytesForCharset(s, null), Base64.DEFAULT);
		else if (enc.startsWith("BCD"))
			bytes = fromHexString(s);
		else
			bytes = getBytesForCharset(s, charset);

		return bytes;
	}

	public static String getString(byte[] bytes, String enc, String charset,
			boolean withDebugInfo) {
		String s = null;

		if (charset == null || charset.length() == 0)
			charset = "UTF-8";

		// Any exception from decoding is turned into its message and returned as the result
		// instead of being thrown.
		try {
			if (enc.equalsIgnoreCase("BASE64")) {
				// After this line, bytes holds the Base64 text. With withDebugInfo set, the debug
				// prefix therefore shows the encoded bytes and not the input.
				bytes = Base64.encode(bytes, Base64.DEFAULT);
				s = new String(bytes);
			} else if (enc.startsWith("BCD")) {
				s = toHexString(bytes).substring(2);
			} else
				s = getStringForCharset(bytes, charset);
		} catch (Exception e) {
			s = e.getMessage();
		}

		if (withDebugInfo) {
			s = toHexString(bytes) + "\r\n[" + charset + "] " + s;
		}

		return s;
	}

	public static String getStringForCharset(byte[] data, String charset) {
		String rs;

		if (charset == null || charset.length() == 0) {
			// An empty charset, or one the platform rejects below, falls back to the platform
			// default charset.
			rs = new String(data);
		} else {
			try {
				charset = formatCharset(charset);
				rs = new String(data, charset);
			} catch (Exception e) {
				rs = new String(data);
			}
		}

		return rs;
	}

	public static byte[] getBytesForCharset(String data, String charset) {

		byte[] bytes;

		if (charset == null || charset.length() == 0) {
			bytes = data.getBytes();
		} else {
			try {
				charset = formatCharset(charset);
				bytes = data.getBytes(charset);
			} catch (Exception e) {
				bytes = data.getBytes();
			}
		}

		return bytes;
	}

	public static Xml.Encoding getEncoding(String charset) {

		String c = charset.toUpperCase();

		Xml.Encoding e;

		if (c.equals("ASCII") || c.equals("US-ASCII"))
			e = Xml.Encoding.US_ASCII;
		else if (c.equals("UTF8") || c.equals("UTF-8"))
			e = Xml.Encoding.UTF_8;
		else if (c.equals("UNICODE") || c.equals("UTF-16"))
			e = Xml.Encoding.UTF_16;
		else
			e = Xml.Encoding.valueOf(charset);

		return e;
	}

	public static String formatCharset(String charset) {
		String c = charset.toUpperCase();
		if (c.equals("ASCII") || c.equals("US-ASCII"))
			charset = "ISO_8859_1";
		else if (c.equals("UTF8") || c.equals("UTF-8"))
			charset = "UTF-8";
		else if (c.equals("UNICODE") || c.equals("UTF-16"))
			charset = "UTF-16";

		return charset;
	}

	public static String toHexString(byte b) {
		StringBuilder sb = new StringBuilder();

		// Masking with 0x0f drops sign extension, so (byte)0xA5 gives "a5".
		sb.append(hexDigit[(b >> 4) & 0x0f]).append(hexDigit[b & 0x0f]);

		return sb.toString();
	}

	public static String toHexString(byte[] bytes) {
		return bytes == null ? null : toHexString(bytes, 0, bytes.length);
	}

	public static String toHexString(byte[] b, int off, int count) {

		// Two digits per byte after "0x", so {0x01, (byte)0xFF} gives "0x01ff". Callers strip the
		// prefix with substring(2).
		StringBuilder sb = new StringBuilder("0x");

		int l = off + count;

		for (int i = off; i < l; i++) {
			sb.append(hexDigit[(b[i] >> 4) & 0x0f]).append(
					hexDigit[b[i] & 0x0f]);
		}

		return sb.toString();
	}

	public static String toHexString(short[] b, int off, int count) {
		StringBuilder sb = new StringBuilder("0x");
		int l = off + count;

		for (int i = off; i < l; i++) {
			// Four digits per short, from the high nibble down, so 0x1A2B gives "1a2b".
			sb.append(hexDigit[(b[i] >> 12) & 0x0f])
					.append(hexDigit[(b[i] >> 8) & 0x0f])
					.append(hexDigit[(b[i] >> 4) & 0x0f])
					.append(hexDigit[b[i] & 0x0f]);
		}

		return sb.toString();
	}

	public static byte[] fromHexString(String bytesStr) {

		if (bytesStr == null || bytesStr.length() == 0
				|| bytesStr.equals("0x")) {
			return new byte[0];
		}

		int off = 0;
		if (bytesStr.startsWith("0x"))
			off = 2;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		// Reads two digits per byte. An odd digit count makes the final substring throw, and
		// values above 7f wrap in the cast, so "ff" gives -1.
		for (int i = off; i < bytesStr.length(); i += 2) {
			byte one = (byte) Integer.parseInt(bytesStr.substring(i, i + 2), 16);
			bos.write(one);
		}

		return bos.toByteArray();
	}

	public static int parseInt(byte b) {
		int nb = 0;
		// Reads the byte as unsigned 0..255, so (byte)0xFF gives 255.
		nb |= (b & 0xff);
		return nb;
	}

	public static int parseInt(byte b1, byte b2) {
		int nb = 0;
		nb |= (b1 & 0xff);
		// Reads two bytes as an unsigned big-endian 16-bit value, so 0x01, 0x02 gives 258.
		nb = (nb << 8);
		nb |= (b2 & 0xff);

		return nb;
	}

	public static String[] tryDecoding(byte[] data, String[] encs,
			String[] charsets) {

		// One entry per encoding and charset pair, in encoding-major order. With 2 encodings and 3
		// charsets, pair (i, j) lands at index i*3+j.
		String[] ss = new String[encs.length * charsets.length];

		int k = 0;

		for (int i = 0; i < encs.length; i++) {
			for (int j = 0; j < charsets.length; j++) {
				String one = "[" + encs[i] + "/" + charsets[j] + "] ";
				try {
					one += getString(data, encs[i], charsets[j], false);
				} catch (Exception e) {
					one += "Error: " + e.getMessage();
				}
				ss[k++] = one;
			}
		}

		return ss;
	}

	public static byte xCheckSum(byte[] data, int off, int count) {
		byte cksum = 0;

		int l = off + count;

		for (int i = off; i < l; i++) {
			// XOR of every byte in the range, so an empty range gives 0, and 0x12, 0x34 gives
			// 0x26.
			cksum = (byte) (data[i] ^ cksum);
		}

		return cksum;
	}
}
