/*
 * Encrypts and decrypts byte arrays, strings and streams with a symmetric key whose algorithm is
 * read from the key itself. A key comes from raw bytes, a Base64 string or a password that is
 * stretched to 24 bytes. A shared instance built from a fixed password supplies the key and
 * ciphers whenever an instance has none. Strings go UTF-8, then encrypt, then Zipper when
 * compressed, then Base64; decrypt reverses this and returns the input unchanged on failure.
 * Byte-array calls reuse one Cipher per direction under a lock, while each stream call gets a new
 * Cipher.
 */
package com.gc.app.common.util;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class is used for encrypting and decrypting data with the Triple DES
 * (DESede) algorithm.
 * 
 */
public class DESedeEncryptor {
	/**
	 * 主密钥/公共密钥
	 */
	private SecretKey key = null;
	/**
	 * Built once in setSecretKey and reused by every byte-array call; when still null it is
	 * borrowed from the shared instance on first use.
	 */
	private Cipher ecipher = null;
	private Cipher dcipher = null;
	/**
	 * True by default; it switches on Zipper in the string methods and gzip in the stream methods.
	 */
	private boolean compressed = true;
	public DESedeEncryptor() {
	}
	public DESedeEncryptor(SecretKey akey) {
		setSecretKey(akey);
	}
	/**
	 * Null or empty bytes leave key and ciphers null, so this object falls back to the shared
	 * instance.
	 */
	public DESedeEncryptor(byte[] kb) {
		if (kb != null && kb.length > 0) {
			setSecretKey(new SecretKeySpec(kb, "DESede"));
		}
	}
	private static DESedeEncryptor myInstance = null;
	/**
	 * Built from a fixed password on first use; setInstance can replace it.
	 */
	public static DESedeEncryptor getInstance() {
		if (myInstance == null) {
			myInstance = getCryptorForPwd("<master-key-password>");
		}
		return myInstance;
	}
	public static void setInstance(DESedeEncryptor des) {
		myInstance = des;
	}
	/**
	 * 根据访问令牌创建加密器, 令牌先用主密钥解密后作为密钥
	 * 
	 * @param token
	 *            用户提交到服务器的令牌(已加密)
	 */
	public static DESedeEncryptor getCryptorForAccessToken(String token) {
		// The token is decrypted as a string and the result is Base64-decoded by the String
		// constructor into key bytes; since decrypt(String) returns its input on failure, an
		// undecryptable token is Base64-decoded as it stands.
		return new DESedeEncryptor(getInstance().decrypt(token));
	}
	public static DESedeEncryptor getCryptorForPwd(String pwd) {
		return new DESedeEncryptor(generateSecretKey(pwd));
	}
	/**
	 * Null or empty input becomes an empty array, which leaves the object keyless.
	 */
	public DESedeEncryptor(String pwd) {
		this(pwd != null && pwd.length() > 0 ? Base64.decode(pwd,
				Base64.NO_WRAP) : new byte[0]);
	}
	public boolean isCompressed() {
		return compressed;
	}
	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}
	/**
	 * The key's own algorithm picks the cipher, and both directions share one SecureRandom. On
	 * failure the error is logged and the ciphers keep their previous values.
	 */
	private void setSecretKey(SecretKey key) {
		if (key != null) {
			this.key = key;
			try {
				String algorithm = key.getAlgorithm();
				if (!algorithm.equals("DESede")) {
					Log.d("DESede",
							"key="
									+ Base64.encode(key.getEncoded(),
											Base64.NO_WRAP) + ", algorithm="
									+ algorithm);
				}
				// Create the cipher
				SecureRandom sr = new SecureRandom();
				ecipher = Cipher.getInstance(algorithm);
				dcipher = Cipher.getInstance(algorithm);
				ecipher.init(Cipher.ENCRYPT_MODE, key, sr);
				dcipher.init(Cipher.DECRYPT_MODE, key, sr);
			} catch (Exception e) {
				Log.e("DESede", "init key " + key, e);
			}
		}
	}

	/**
	 * Returns the 16-byte MD5 of this key's encoded form, or of the shared key when this one is
	 * null.
	 */
	public byte[] getSecretKeyDigest() {
		SecretKey tmp=key;
		if(tmp==null){
			//公共密码
			tmp=DESedeEncryptor.getInstance().key;
		}
		return getMD5Digest(tmp.getEncoded());
	}
	
	/**
	 * The borrowed cipher is stored in this field, and locking on the Cipher object serializes
	 * every instance that shares it.
	 */
	public byte[] decrypt(byte[] data) throws Exception {
		if(dcipher==null){
			dcipher=DESedeEncryptor.getInstance().dcipher;
		}
		synchronized (dcipher) { // one Cipher serves every request thread
			return dcipher.doFinal(data);
		}
	}

	public byte[] encrypt(byte[] data) throws Exception {
		if(ecipher==null){
			ecipher=DESedeEncryptor.getInstance().ecipher;
		}
		synchronized (ecipher) {
			return ecipher.doFinal(data);
		}
	}

	/**
	 * Wraps the stream in a buffer, marks it and peeks two bytes; reset() puts them back so the
	 * caller reads from the first byte. A read error is swallowed and the stream is returned
	 * without gzip. A stream that is already a GZIPInputStream is returned untouched.
	 */
	public static InputStream unzipAsNeed(InputStream nextIn) throws IOException {
		if (!(nextIn instanceof GZIPInputStream)) {
			// test if it's gzip
			BufferedInputStream bis = new BufferedInputStream(nextIn);
			bis.mark(50);
			try {
				int b1 = bis.read();
				if (b1 != -1) {
					int b2 = bis.read();
					// The first byte is the low half and the second the high half, matching
					// GZIP_MAGIC 0x8b1f; at end of stream b2 is -1, and the result does not match.
					if ((b1 | (b2 << 8)) == GZIPInputStream.GZIP_MAGIC) {
						bis.reset();
						return new GZIPInputStream(bis);
					}
				}
			} catch (IOException e) {
			}
			bis.reset();
			nextIn = bis;
		}
		return nextIn;
	}

	/**
	 * A fresh cipher per stream, because a stream cipher holds state across reads and writes.
	 */
	private Cipher newCipher(int mode) throws IOException {
		SecretKey k = key != null ? key : DESedeEncryptor.getInstance().key;
		try {
			Cipher c = Cipher.getInstance(k.getAlgorithm());
			c.init(mode, k, new SecureRandom());
			return c;
		} catch (Exception e) {
			throw new IOException("init cipher " + k.getAlgorithm(), e);
		}
	}

	public InputStream decrypt(InputStream is) throws IOException {
		boolean zip = isCompressed();
		return decrypt(is, zip);
	}
	/**
	 * With zip set, the decrypted stream is gunzipped only if it starts with the gzip magic, so
	 * uncompressed data passes through.
	 */
	public InputStream decrypt(InputStream is, boolean zip) throws IOException {
		if (dcipher == null) {
			dcipher = DESedeEncryptor.getInstance().dcipher;
		}
		CipherInputStream cis = new CipherInputStream(is, newCipher(Cipher.DECRYPT_MODE));
		if (zip) {
			return unzipAsNeed(cis);
		}
		return cis;
	}
	public OutputStream encrypt(OutputStream out) throws IOException {
		boolean zip = isCompressed();
		return encrypt(out, zip);
	}
	/**
	 * Data is gzipped first and then encrypted; the caller must close the returned stream to flush
	 * the gzip trailer and the final cipher block.
	 */
	public OutputStream encrypt(OutputStream out, boolean zip)
			throws IOException {
		if (ecipher == null) {
			ecipher = DESedeEncryptor.getInstance().ecipher;
		}
		OutputStream r = new CipherOutputStream(out, newCipher(Cipher.ENCRYPT_MODE));
		if (zip) {
			r = new GZIPOutputStream(r);
		}
		return r;
	}
	/**
	 * Optional marker in front of encrypted strings; decrypt strips it, and the marker alone
	 * decrypts to an empty string.
	 */
	private static final String EmptySecurityString = "(enc)";
	/**
	 * Null or empty input is returned as is. Compression applies to the ciphertext, not to the
	 * plaintext, and the output carries no marker.
	 */
	public String encrypt(String data) throws Exception {
		if (data == null || data.length() == 0) {
			return data;
		}
		byte[] bs = data.getBytes("UTF-8");
		byte[] r = encrypt(bs);
		if (isCompressed()) {
			r = Zipper.zip(r, 1);
		}
		return new String(Base64.encode(r, Base64.NO_WRAP), "utf-8");
	}
	/**
	 * 解密一个加密字符串， 如果出现异常，则返回原始数据
	 * 
	 * @param value
	 *            加密的字符串
	 * @return 明文字符串
	 */
	public String decrypt(String value) {
		String result = value;
		if (value != null && value.length() != 0) {
			String tmp = result;
			if (result.startsWith(EmptySecurityString)) {
				tmp = tmp.substring(EmptySecurityString.length());
				if (tmp.length() == 0) {
					return tmp;
				}
			}
			Exception gzip_ex = null;
			try {
				byte[] dec = Base64.decode(tmp, Base64.NO_WRAP);
				// If unzipping fails, decryption is still tried on the raw decoded bytes; the zip
				// error only appears in the message when that also fails.
				if (isCompressed()) {
					try {
						dec = Zipper.unzip(dec);
					} catch (Exception ex) {
						gzip_ex = ex;
					}
				}
				byte[] plainBytes = decrypt(dec);
				result = new String(plainBytes, "UTF-8");
			} catch (Exception e) {
				String err = "Error when decrypt data [" + tmp + "]:" + e;
				if (gzip_ex != null) {
					err += " (" + gzip_ex + ")";
				}
				System.err.println(err);
			}
		}
		return result;
	}
	/**
	 * A null password throws inside the try and is reported as IllegalStateException.
	 * DESedeKeySpec needs at least 24 bytes, which padding supplies for shorter passwords.
	 */
	public static SecretKey generateSecretKey(String password) {
		try {
			SecretKeyFactory skeyFactory = SecretKeyFactory
					.getInstance("DESede");
			DESedeKeySpec keySpec = new DESedeKeySpec(
					padding(password.getBytes("UTF-8")));
			return skeyFactory.generateSecret(keySpec);
		} catch (Exception e) {
			throw new IllegalStateException(
					"Error when generate SecretKey for password " + password, e);
		}
	}
	/**
	 * 填充密码到24位
	 * 
	 * @param src
	 *            用户输入的密码
	 * @return 24位的密码
	 */
	private static byte[] padding(byte[] src) {
		// The 16 MD5 bytes d0..d15 are followed by d4..d11, giving 24 bytes; input of 24 bytes or
		// more is returned unchanged.
		if (src.length < 24) {
			byte[] b = getMD5Digest(src);
			byte[] rst = new byte[24];
			System.arraycopy(b, 0, rst, 0, 16);
			System.arraycopy(b, 4, rst, 16, 8);
			src = rst;
		}
		return src;
	}
	public static byte[] getMD5Digest(byte[] src) {
		try {
			// Create MessageDigest object for MD5
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Update input bytes in message digest
			digest.update(src);
			return digest.digest();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}
	/**
	 * Base64 NO_WRAP decode; the key length is not checked here.
	 */
	public static SecretKey decodeKey(String key) {
		byte[] decKey = Base64.decode(key, Base64.NO_WRAP);
		return new SecretKeySpec(decKey, "DESede");
	}
}
