/*
 * One organization member: user guid, display name and department, all strings.
 */
package com.quaralia.androidmobile.v5.personchoose.model;

/**
 * 组织机构中的人员
 */
public class OrgUserModel {
	public String UserGuid;
	public String DisplayName;
	/**
	 * 部门
	 */
	public String DeptName;
}
