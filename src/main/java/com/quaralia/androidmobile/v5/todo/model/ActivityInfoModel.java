/*
 * Serializable holder for the activity a pending item is at; SplitType decides how its target
 * activities are sent.
 */
package com.quaralia.androidmobile.v5.todo.model;

import java.io.Serializable;

/**
 * 待办当前所处的活动（步骤）
 */
public class ActivityInfoModel implements Serializable {
	public String ActivityGuid;
	public String ActivityName;
	public String ActivityDispName;
	/**
	 * 分支方式：10、20 每个目标步骤都送，30 从目标步骤中选一个
	 */
	public String SplitType;
	public String ApplicationConfig;
	public String Note;
}
