package com.quaralia.androidmobile.v5.common;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.quaralia.androidmobile.core.superview.EpointActivityBase5;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 后台任务基类：构造即开始，在子线程执行 executeInSubThread，结果在主线程交给 eab.refreshMain(TaskId, ...)
 */
public class EpointWSTask {

	public Handler handler = new Handler(Looper.getMainLooper());
	private EpointActivityBase5 eab;
	private int TaskId;
	private ProgressDialog dialog;
	private boolean delivered;

	public EpointWSTask(EpointActivityBase5 eab, final Map<String, Object> params, int TaskId, boolean showDialog) {
		this.eab = eab;
		this.TaskId = TaskId;
		if (showDialog) {
			dialog = ProgressDialog.show(eab.getContext(), null, "正在加载...", true, false);
		}
		new Thread() {
			public void run() {
				try {
					executeInSubThread(params);
				} catch (Exception e) {
					e.printStackTrace();
					if (!delivered)
						executeFailure("");
				}
				if (!delivered && dialog != null)
					handler.post(new Runnable() {
						public void run() {
							closeDialog();
						}
					});
			}
		}.start();
	}

	/**
	 * 子线程中执行的任务，子类重写
	 */
	public void executeInSubThread(Map<String, Object> params) {
	}

	/**
	 * 成功：{"1","",data}
	 */
	public void executeSuccess(Object data) {
		postRefresh(result("1", "", data));
	}

	/**
	 * 失败：{"0",msg,""}
	 */
	public void executeFailure(String msg) {
		postRefresh(result("0", msg, ""));
	}

	/**
	 * 原样交给界面
	 */
	public void postRefresh(final Object obj) {
		delivered = true;
		handler.post(new Runnable() {
			public void run() {
				closeDialog();
				eab.refreshMain(TaskId, obj);
			}
		});
	}

	private void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static List<Object> result(String flag, String msg, Object data) {
		List<Object> list = new ArrayList<Object>();
		list.add(flag);
		list.add(msg);
		list.add(data);
		return list;
	}
}
