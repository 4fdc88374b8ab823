/*
 * Routes the IEcgFilter callback _detectedQRS_ to the inherited detectedQRS, so this library
 * filter can be used wherever IEcgFilter is expected.
 */
package com.gc.app.hc.device.ecg.ac;

import com.gc.app.hc.device.ecg.common.IEcgFilter;

/**
 * 为IEcgFilter做适配，在子类中，重载接口方法，进行适配
 * Adapter Pattern
 */
public class FilterEnhanced extends com.evdabex.ecgmonitor.FilterEnhanced implements IEcgFilter{

	@Override
	public void _detectedQRS_(int qPos) {
		detectedQRS(qPos);	
	}
}
