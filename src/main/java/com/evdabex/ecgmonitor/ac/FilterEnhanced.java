/*
 * Exposes the inherited detectedQRS through a public _detectedQRS_ that passes its argument
 * straight through.
 */
package com.evdabex.ecgmonitor.ac;

import com.evdabex.ecgmonitor.common.IEcgFilter;

/**
 *  Enhanced ECG filter
 */
public class FilterEnhanced extends com.evdabex.ecgmonitor.FilterEnhanced implements IEcgFilter {

    public void _detectedQRS_(int i) {
        detectedQRS(i);
    }
}
