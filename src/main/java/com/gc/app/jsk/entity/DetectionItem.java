/*
 * Describes one measurable item with its unit, lower and upper bounds, ideal value and
 * normal-range text. Identity rests on name and description alone, so the unit, the numbers and
 * the range never affect equality or hashing. Float fields left unset stay at 0.
 */
package com.gc.app.jsk.entity;

/**
 * 检测项 (assets/devicetypes.xml 中的 model), 名称和描述相同即为同一项
 */
public class DetectionItem {

	private String name;
	private String description;
	private String unit;
	private float minValue;
	private float maxValue;
	private float perfectValue;
	private String normalRange;

	public DetectionItem(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public float getMinValue() {
		return minValue;
	}

	public void setMinValue(float minValue) {
		this.minValue = minValue;
	}

	public float getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}

	public float getPerfectValue() {
		return perfectValue;
	}

	public void setPerfectValue(float perfectValue) {
		this.perfectValue = perfectValue;
	}

	public void setNormalRange(String normalRange) {
		this.normalRange = normalRange;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DetectionItem)) {
			return false;
		}
		DetectionItem item = (DetectionItem) o;
		// Two items are equal when both name and description match. Two items that differ only in
		// unit or limits therefore count as one in sets and maps.
		return name.equals(item.name) && description.equals(item.description);
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so items with equal name and description
		// always give equal hash codes.
		return name.hashCode() * 31 + description.hashCode();
	}
}
