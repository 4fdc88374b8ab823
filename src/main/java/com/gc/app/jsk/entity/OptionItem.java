/*
 * Serializable key/value option with a selected flag. Key and value are read-only, while the
 * selection can be changed after creation.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

/**
 * 选项 (Options 中的一项)
 */
public class OptionItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String value;
	private boolean selected;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
