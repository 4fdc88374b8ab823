package com.gc.app.jsk.entity;

import java.io.Serializable;

/**
 * 医生服务的预约信息 (DoctServer 的父类, 字段都由 DoctServer 定义)
 */
public class DoctServerAppoint implements Serializable {

	/**
	 * Kept fixed so serialized instances still deserialize after this class changes.
	 */
	private static final long serialVersionUID = 1L;
}
