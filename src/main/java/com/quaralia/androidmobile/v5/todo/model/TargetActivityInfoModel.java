/*
 * One target activity of an operation. getOperationInfoModelList fills its String fields by child
 * name and builds both lists from their sections, leaving a list empty when its section is absent.
 */
package com.quaralia.androidmobile.v5.todo.model;

import java.io.Serializable;
import java.util.List;

/**
 * 操作的目标步骤
 */
public class TargetActivityInfoModel implements Serializable {
	public String ActivityGuid;
	public String ActivityName;
	/**
	 * 10 可修改处理人
	 */
	public String Is_TargetTransactor_Editable;
	/**
	 * 最多可选人数，空或 0 为不限
	 */
	public String TransactorAllowMaxCount;
	public List<TransactorModel> DefaultTransactorList;
	/**
	 * 可选处理人范围，空为不限
	 */
	public List<TransactorModel> TransactorFilterList;
}
