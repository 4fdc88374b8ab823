/*
 * Lists four constants, each pairing an IN side with an OUT side.
 */
package com.gc.app.jsk.util;

public enum TransationType {
	LEFT_IN_RIGHT_OUT,
	LEFT_IN_LEFT_OUT,
	RIGHT_IN_LEFT_OUT,
	RIGHT_IN_RIGHT_OUT
}
