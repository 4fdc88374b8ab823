package com.gc.app.jsk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.util.Base64;

import com.gc.app.common.util.DESedeEncryptor;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.util.MD5Util;

/**
 * The rules the request layer rests on: the 3DES + gzip message, plain replies, the body signature.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestCryptoTest {

	@Test
	public void encryptedMessageIsGzippedAndDecryptsToTheSameJson() throws Exception {
		RequestMessage msg = new RequestMessage("detectionData");
		msg.put("detectionType", "血压 BP");
		String json = new JSONObject(msg).toString();
		DESedeEncryptor cryptor = DESedeEncryptor.getInstance();
		String enc = cryptor.encrypt(json);
		byte[] raw = Base64.decode(enc, Base64.NO_WRAP);
		assertEquals(0x1f, raw[0] & 0xff); // GZIP magic from Zipper
		assertEquals(0x8b, raw[1] & 0xff);
		assertEquals(json, cryptor.decrypt(enc));
	}

	@Test
	public void plainJsonReplyPassesThroughDecrypt() {
		String reply = "{\"ret\":1,\"msg\":\"ok\",\"data\":[]}";
		assertEquals(reply, DESedeEncryptor.getInstance().decrypt(reply));
	}

	@Test
	public void signatureChangesWithTheBody() throws Exception {
		String[] keys = { "sid1", "1700000000", "token1" };
		String a = MD5Util.getSignature(keys, "msg=a".getBytes("UTF-8"));
		assertEquals(a, MD5Util.getSignature(keys, "msg=a".getBytes("UTF-8")));
		assertNotEquals(a, MD5Util.getSignature(keys, "msg=b".getBytes("UTF-8")));
		assertNotEquals(a, MD5Util.getSignature(keys, null));
	}
}
