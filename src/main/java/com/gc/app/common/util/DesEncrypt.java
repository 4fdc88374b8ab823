/*
 * Static DES/CBC/PKCS5Padding string encryption that uses the same 8-byte IV on every call and
 * takes its key from the key string's bytes, with its own Base64 codec for the ciphertext. Empty
 * input or any exception yields an empty string.
 */
package com.gc.app.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesEncrypt {

	/**
	 * Both directions must use this same IV for a round trip to work.
	 */
	private static byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };

	/**
	 * 字符串解密操作
	 * 
	 * @param encryptString
	 *            需要解密的密文
	 * @return 经解密处理后的明文
	 */
	public static String decryptDES(String encryptString, String decryptKey) {
		// Key bytes come from getBytes() in the platform default charset. Any exception, such as a
		// wrong key or bad padding, is printed and turned into "", so an empty result cannot be
		// told apart from a failure.
		try {
			if (encryptString == null || encryptString.length() == 0) {
				return "";
			}
			byte[] byteMi = Base64.decode(encryptString);
			IvParameterSpec zeroIv = new IvParameterSpec(iv);
			SecretKeySpec key = new SecretKeySpec(decryptKey.getBytes(), "DES");

			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);

			byte decryptedData[] = cipher.doFinal(byteMi);
			return new String(decryptedData, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 数据加密操作
	 * 
	 * @param data
	 *            将要加密的数据
	 * @return Base64 编码的密文
	 */
	public static String encryptDES(String data, String key) {
		if (data == null || data.length() == 0) {
			return "";
		}
		try {
			IvParameterSpec zeroIv = new IvParameterSpec(iv);
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DES");
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, zeroIv);
			// The plaintext is encoded in the platform default charset, whereas decryptDES reads
			// it back as UTF-8.
			byte encryptedData[] = cipher.doFinal(data.getBytes());
			return Base64.encode(encryptedData);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	static class Base64 {
		private static final char legalChars[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
				.toCharArray();

		/**
		 * Maps one character to its 6-bit value; '=' maps to 0 so padding adds no bits, and any
		 * other character throws.
		 */
		private static int decode(char c) {
			switch (c) {
			case 'A':
			case 'B':
			case 'C':
			case 'D':
			case 'E':
			case 'F':
			case 'G':
			case 'H':
			case 'I':
			case 'J':
			case 'K':
			case 'L':
			case 'M':
			case 'N':
			case 'O':
			case 'P':
			case 'Q':
			case 'R':
			case 'S':
			case 'T':
			case 'U':
			case 'V':
			case 'W':
			case 'X':
			case 'Y':
			case 'Z':
				// Letters 'A' to 'Z' map to 0 to 25, so 'C' gives 67 - 65 = 2; lowercase letters
				// take 26 to 51 and digits take 52 to 61.
				return c - 65;

			case 'a':
			case 'b':
			case 'c':
			case 'd':
			case 'e':
			case 'f':
			case 'g':
			case 'h':
			case 'i':
			case 'j':
			case 'k':
			case 'l':
			case 'm':
			case 'n':
			case 'o':
			case 'p':
			case 'q':
			case 'r':
			case 's':
			case 't':
			case 'u':
			case 'v':
			case 'w':
			case 'x':
			case 'y':
			case 'z':
				return (c - 97) + 26;

			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				return ((c - 48) + 26) + 26;

			case '+':
				return 62;

			case '/':
				return 63;

			case '=':
				return 0;
			}
			throw new RuntimeException("unexpected code: " + c);
		}

		private static void decode(String s, OutputStream out)
				throws java.io.IOException {
			// The bound len - 3 keeps i + 3 in range. Whitespace is skipped only at the start of a
			// group, which lets the spaces added by encode be read back.
			for (int i = 0, len = s.length() - 3; i < len;) {
				if (s.charAt(i) <= ' ') {
					i++;
					continue;
				}
				// "TWFu" gives 19<<18 + 22<<12 + 5<<6 + 46 = 0x4D616E, written as the bytes 0x4D,
				// 0x61, 0x6E.
				int k = (decode(s.charAt(i)) << 18)
						+ (decode(s.charAt(i + 1)) << 12)
						+ (decode(s.charAt(i + 2)) << 6)
						+ decode(s.charAt(i + 3));

				out.write((k >> 16) & 0xff);
				// '=' in the third place leaves one byte and in the fourth place two, and decoding
				// stops at the first padded group.
				if (s.charAt(i + 2) == '=') {
					break;
				}

				out.write((k >> 8) & 0xff);
				if (s.charAt(i + 3) == '=') {
					break;
				}

				out.write(k & 0xff);
				i += 4;
			}
		}

		public static byte[] decode(String s) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				decode(s, bos);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			byte[] decodedBytes = bos.toByteArray();
			try {
				bos.close();
			} catch (IOException ex) {
				System.err.println("Error while decoding BASE64: " + ex);
			}
			return decodedBytes;
		}

		/**
		 * Every 3 bytes become 4 characters, and a space is added after each 14 groups (56
		 * characters). The capacity is only a starting size.
		 */
		public static String encode(byte oct[]) {
			int len = oct.length;
			StringBuffer out = new StringBuffer(oct.length * 3 / 2);
			int oneVal = 0;
			int k = 0;
			for (; k <= len - 3; k += 3) {
				int val = ((oct[k] & 0xff) << 16) | ((oct[k + 1] & 0xff) << 8)
						| (oct[k + 2] & 0xff);

				out.append(legalChars[(val >> 18) & 0x3f]);
				out.append(legalChars[(val >> 12) & 0x3f]);
				out.append(legalChars[(val >> 6) & 0x3f]);
				out.append(legalChars[val & 0x3f]);

				if (++oneVal >= 14) {
					oneVal = 0;
					out.append(" ");
				}

			}

			// Two leftover bytes give three characters and "=", and one gives two and "=="; the
			// single byte 0x4D gives 'T' (19), 'Q' (16), then "==".
			if (k == len - 2) {
				int l1 = ((oct[k] & 0xff) << 16) | ((oct[k + 1] & 0xff) << 8);

				out.append(legalChars[(l1 >> 18) & 0x3f]);

				out.append(legalChars[(l1 >> 12) & 0x3f]);
				out.append(legalChars[(l1 >> 6) & 0x3f]);
				out.append("=");

			} else if (k == len - 1) {
				int k1 = ((oct[k] & 0xff) << 16);
				out.append(legalChars[(k1 >> 18) & 0x3f]);

				out.append(legalChars[(k1 >> 12) & 0x3f]);
				out.append("==");

			}
			return out.toString();
		}

	}
}
