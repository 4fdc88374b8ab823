/*
 * Carries one user rating of a doctor: when it was made, who made it, the star count, a second
 * rank, the text and a count. serialize writes all six values into a JSONObject.
 * deserialize(String) parses JSON text and passes the result to the JSONObject overload.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorEval implements Serializable {

	private static final long serialVersionUID = 1546081071822631896L;
	/**
	 * 创建时间
	 */
	private String createTime;
	/**
	 * 用户名
	 */
	private String username;
	/**
	 * 	评价等级，即用户点的几颗星数
	 */
	private int evalRank;
	/**
	 * This second rank defaults to 0; the four-argument constructor does not set it.
	 */
	private int qosRank;
	
	/**
	 * 	评价内容
	 */
	private String description;
	/**
	 * Also defaults to 0 and is set only through setEvalCount.
	 */
	private int evalCount;
	
	public DoctorEval(){
		
	}
	/**
	 * evalRank is an Integer that is unboxed into the int field, so passing null throws
	 * NullPointerException; qosRank and evalCount stay 0.
	 */
	public DoctorEval(String createTime,String username,Integer evalRank,
			String desc
			){
		this.createTime = createTime;
		this.username = username;
		this.evalRank = evalRank;
		this.description = desc;

	}
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	public int getEvalRank() {
		return evalRank;
	}
	public void setEvalRank(int evalRank) {
		this.evalRank = evalRank;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getEvalCount() {
		return evalCount;
	}
	public void setEvalCount(int evalCount) {
		this.evalCount = evalCount;
	}
	public int getQosRank() {
		return qosRank;
	}
	public void setQosRank(int qosRank) {
		this.qosRank = qosRank;
	}
	
	/**
	 * Keys match the field names. The int fields are always written, but org.json drops a key
	 * whose value is null, so an unset createTime, username or description is absent from the
	 * output rather than written as null.
	 */
	public JSONObject serialize() throws JSONException{
		JSONObject o = new JSONObject();
		o.put("createTime", createTime);
		o.put("username", username);
		o.put("evalRank", evalRank);
		o.put("qosRank", qosRank);
		o.put("description", description);
		o.put("evalCount", evalCount);
		return o;
	}
	/**
	 * Null or empty text returns null without parsing. Any other text must be a valid JSON object,
	 * or the JSONObject constructor throws JSONException.
	 */
	public static DoctorEval deserialize(String content) throws JSONException{
		if (content != null && !content.isEmpty()){
			JSONObject jsonObject = new JSONObject(content);
			return deserialize(jsonObject);
		}
		return null;
	}
	public static DoctorEval deserialize(JSONObject jsonObject) throws JSONException{
		return null;
	}
}
