package com.gc.app.jsk.entity;

import java.io.Serializable;

/**
 * Public mutable fields with no accessors. Serialized form depends directly on these names.
 */
public class PersonInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String Photo;
	public String UserID;
	public String RelationType;
	public String NickName;
	public String PSex;
	public String PIDCard;
	public String PID;
	public String Height;
	
	/**
	 * Field name is spelled PBrithDay; renaming it breaks serialized data and anything that binds
	 * by name.
	 */
	public String PBrithDay;
}
