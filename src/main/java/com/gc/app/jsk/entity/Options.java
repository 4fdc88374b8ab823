/*
 * Serializable set of choice items with a type string, plus helpers that join the selected items'
 * keys or values, unselect all items, and test for a "无" item.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class Options implements Serializable {

	private static final long serialVersionUID = 3064276488004272142L;
	
	private String optionType; //SingleSelection MultiSelection NoneOption HasNoneOption
	private List<OptionItem> optionList;
	
	public String getOptionType() {
		return optionType;
	}
	public void setOptionType(String optionType) {
		this.optionType = optionType;
	}
	public List<OptionItem> getOptionList() {
		return optionList;
	}
	public void setOptionList(List<OptionItem> optionList) {
		this.optionList = optionList;
	}
	/**
	 * Joins the selected items' values with split and stops after the first match under
	 * SingleSelection. With items A and B selected and split ",", it gives "A,B", or "A" under
	 * SingleSelection; a null list or no selection gives "".
	 */
	public String getSelectedDisplayValue(String split){
		StringBuilder sb=new StringBuilder();
		if(this.optionList!=null){
			for (OptionItem optionItem : this.optionList) {
				if(optionItem.isSelected()){
					if(sb.length()!=0)
						sb.append(split);
					sb.append(optionItem.getValue());
					if("SingleSelection".equals(optionType)) break;
				}
			}
		}
		return sb.toString();
	}
	/**
	 * Same walk as getSelectedDisplayValue, but it joins keys instead of values.
	 */
	public String getSelectedValue(String split){
		StringBuilder sb=new StringBuilder();
		if(this.optionList!=null){
			for (OptionItem optionItem : this.optionList) {
				if(optionItem.isSelected()){
					if(sb.length()!=0)
						sb.append(split);
					sb.append(optionItem.getKey());
					if("SingleSelection".equals(optionType)) break;
				}
			}
		}
		return sb.toString();
	}
	/**
	 * Unselects every item; a null list is left alone.
	 */
	public void clearSelectState(){
		if(this.optionList!=null){
			for (OptionItem optionItem : this.optionList) {
				optionItem.setSelected(false);
			}
	
		}
	}
	@Override
	public String toString() {
		return "Options [optionType=" + optionType + ", optionList=" + optionList + "]";
	}
	
	/**
	 * True only if the list exists, the type is not SingleSelection and some item's value equals
	 * "无".
	 */
	public boolean hasNone(){
		if(this.optionList!=null && !"SingleSelection".equals(this.optionType)){
			Iterator<OptionItem> iterator = this.optionList.iterator();
			while (iterator.hasNext()) {
				if("无".equals(iterator.next().getValue())){
					return true;
				}
			}
		}
		return false;
	}
}
