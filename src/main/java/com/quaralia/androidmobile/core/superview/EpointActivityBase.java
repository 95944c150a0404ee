package com.quaralia.androidmobile.core.superview;

import android.content.Context;

/**
 * 任务的宿主：任务结束后把结果交给 refreshMain
 */
public interface EpointActivityBase {

	public void refreshMain(int taskId, Object obj);

	public Context getContext();
}
