/*
 * Plain holder for one record with text fields, a list of strings and two media lists, read and
 * written through getters and setters. Unlike most entities here it is not Serializable, and every
 * field starts null.
 */
package com.gc.app.jsk.entity;

import java.util.List;

public class ArchiveHealthyprescrip {
	private String RecipeID;
	private String RecipeType;
	private String Content;
	private String CreateDoctor;
	/**
	 * The getter returns this same list object, so a caller's changes to it show up here.
	 */
	private List<String> MonitorList;
	private String OrderNo;
	/**
	 * Holds ChatAudio items, each described only by its text fields.
	 */
	private List<ChatAudio> MusicList;
	/**
	 * Holds ChatVideo items, which carry exactly the fields of ChatAudio.
	 */
	private List<ChatVideo> VideoList;

	public List<ChatVideo> getVideoList() {
		return VideoList;
	}

	public void setVideoList(List<ChatVideo> videoList) {
		VideoList = videoList;
	}

	public String getRecipeID() {
		return RecipeID;
	}

	public void setRecipeID(String recipeID) {
		RecipeID = recipeID;
	}

	public List<ChatAudio> getMusicList() {
		return MusicList;
	}

	public void setMusicList(List<ChatAudio> musicList) {
		MusicList = musicList;
	}

	public String getOrderNo() {
		return OrderNo;
	}

	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}

	public List<String> getMonitorList() {
		return MonitorList;
	}

	public void setMonitorList(List<String> monitorList) {
		MonitorList = monitorList;
	}

	public String getRecipeType() {
		return RecipeType;
	}

	public void setRecipeType(String recipeType) {
		RecipeType = recipeType;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getCreateDoctor() {
		return CreateDoctor;
	}

	public void setCreateDoctor(String createDoctor) {
		CreateDoctor = createDoctor;
	}

}
