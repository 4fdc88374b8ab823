/*
 * Builds a full UUID by ORing a 16-bit short code into bits 32–47 of the base UUID; with base
 * 00000000-0000-1000-8000-00805f9b34fb and 0x1530 this gives 00001530-0000-1000-8000-00805f9b34fb.
 */
package com.gc.app.hc.device.ba.mi;

import java.util.UUID;

/**
 * GATT UUID 工具
 */
public class GattUtils {

	/** 以16位短码替换基础UUID的第1段得到完整UUID，如 0x1530 得 00001530-... */
	public static UUID getUUID(UUID base, int shortUUID) {
		return new UUID(base.getMostSignificantBits() | ((long) (shortUUID & 0xFFFF) << 32), base.getLeastSignificantBits());
	}
}
