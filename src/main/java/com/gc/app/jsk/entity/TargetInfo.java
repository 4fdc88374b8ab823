/*
 * Describes one detection target: item and detection codes and names, unit, help text, a Float
 * target value, and an attention flag that starts as true.
 */
package com.gc.app.jsk.entity;

public class TargetInfo {
	
	public String itemCode;
	public String itemName;
	public String detectionType;
	public String detectionName;
	public String detectionUnit;
	public String helpMind;
	public Float targetValue;
	public Boolean isAttention = true;
	
	@Override
	public boolean equals(Object o) {
		if(o == this){
			return true;
		}
		// Only itemCode is compared, with the other object's code as the receiver. If the other
		// code is null, the objects are unequal unless they are the same instance.
		if(o instanceof TargetInfo && ((TargetInfo)o).itemCode != null){
			return ((TargetInfo)o).itemCode.equals(this.itemCode);
		}
		return false;
	}
	
	public String toString(){
		return "当前的检测类型："+this.detectionType+",检测名称:"+this.detectionName+",目标值:"+this.targetValue;
	}
}
