/*
 * One send operation with its string flags. getOperationInfoModelList fills the String fields by
 * name and builds TargetActivityList separately.
 */
package com.quaralia.androidmobile.v5.todo.model;

import java.io.Serializable;
import java.util.List;

/**
 * 送办操作
 */
public class OperationInfoModel implements Serializable {
	public String OperationGuid;
	public String OperationName;
	/**
	 * 20 不显示事项处理页，直接提交
	 */
	public String Is_ShowOperationPage;
	public String IsSongPY;
	public String PYNeedUsers;
	/**
	 * 10 必须填写意见
	 */
	public String Is_RequireOpinion;
	public List<TargetActivityInfoModel> TargetActivityList;
}
