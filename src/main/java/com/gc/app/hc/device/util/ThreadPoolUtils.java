/*
 * Makes the shared thread pool helpers available in this package, adding no members.
 */
package com.gc.app.hc.device.util;

public class ThreadPoolUtils extends
		com.gc.app.common.util.ThreadPoolUtils {

}
