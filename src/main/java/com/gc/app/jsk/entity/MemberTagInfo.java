/*
 * Public-field record linking a user to a tag code, with all fields starting as empty strings.
 */
package com.gc.app.jsk.entity;

import java.io.Serializable;

public class MemberTagInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String userID = "";
	public String tagCode = "";
	public String TS = "";
}
