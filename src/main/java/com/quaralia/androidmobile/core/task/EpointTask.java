package com.quaralia.androidmobile.core.task;

import android.os.Handler;
import android.os.Looper;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;

import java.util.Map;

/**
 * 旧式后台任务：execute(taskId) 在子线程执行 executeInSubThread()，其返回值原样在主线程交给 eab.refreshMain(taskId, ...)
 */
public abstract class EpointTask {

	private final EpointActivityBase eab;
	private final Map<String, Object> params;

	public EpointTask(EpointActivityBase eab, Map<String, Object> params) {
		this.eab = eab;
		this.params = params;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public abstract Object executeInSubThread();

	public void execute(final int taskId) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				Object result = null;
				try {
					result = executeInSubThread();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Object obj = result;
				handler.post(new Runnable() {
					public void run() {
						eab.refreshMain(taskId, obj);
					}
				});
			}
		}.start();
	}
}
