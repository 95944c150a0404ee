/*
 * Lists the current user's pending or finished items in one ListView, switched by the top segment.
 * getData requests the list for the current segment and uses that segment's constant as the task
 * id. refreshMain accepts a result only when it belongs to the current segment. Tapping a row
 * opens EAD_TodoDetail_Activity for a result, and a DEAL_SUCCESS result reloads the current
 * segment.
 */
package com.quaralia.mobileframe.view.todo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.v5.todo.model.Handle;
import com.quaralia.androidmobile.v5.todo.task.Task_Handle_GetWaitHandleList;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 待办 / 已办列表（当前登录用户），点击打开详情；详情送办成功（100）后重新加载
 */
public class EAD_TodoList_Activity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener {

	// 任务号即分段：1 待办，2 已办；切换后到达的旧分段结果不用
	public static final int TASK_WAIT = 1;
	public static final int TASK_DONE = 2;

	ListView lvTodo;
	TodoAdapter adapter;
	List<Handle> handleList = new ArrayList<Handle>();
	/**
	 * Starts on 待办, which matches segment index 0.
	 */
	int currentTask = TASK_WAIT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.ead_todolist_activity);
		registTopSeg(new String[] { "待办", "已办" });
		lvTodo = (ListView) findViewById(R.id.lvTodo);
		adapter = new TodoAdapter();
		lvTodo.setAdapter(adapter);
		lvTodo.setOnItemClickListener(this);
		getData();
	}

	@Override
	public void segAction(int index) {
		currentTask = index == 0 ? TASK_WAIT : TASK_DONE;
		// A new empty list is assigned before reloading, so the old segment's rows vanish at once
		// instead of lingering until the response.
		handleList = new ArrayList<Handle>();
		adapter.notifyDataSetChanged();
		getData();
	}

	private void getData() {
		HashMap<String, Object> params = getTaskParams();
		// IsDone is 0 for pending and 1 for finished items; the same task class serves both.
		params.put("IsDone", currentTask == TASK_WAIT ? "0" : "1");
		new Task_Handle_GetWaitHandleList(this, params, currentTask, true);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		// Example: the user switches from 待办 to 已办 while task 1 is still loading. Its late result
		// has taskId 1 while currentTask is 2, so the result is dropped.
		if (taskId == currentTask && checkTaskMsg(obj)) {
			handleList = (List<Handle>) getTaskData(obj);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Handle h = handleList.get(position);
		Intent intent = new Intent(this, EAD_TodoDetail_Activity.class);
		intent.putExtra("MessageItemGuid", h.MessageItemGuid);
		intent.putExtra("ItemTitle", h.Title);
		intent.putExtra("FileType", h.FileType);
		intent.putExtra("TodoType", currentTask == TASK_WAIT ? "待办" : "已办");
		intent.putExtra("CanHanle", h.CanHanle);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that ends with DEAL_SUCCESS reloads the list; requestCode is not checked,
		// and other result codes change nothing.
		if (resultCode == EAD_TodoNextStep_Activity.DEAL_SUCCESS)
			getData();
	}

	class TodoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return handleList.size();
		}

		@Override
		public Object getItem(int position) {
			return handleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(EAD_TodoList_Activity.this).inflate(R.layout.ead_todolist_adapter, parent, false);
			// Rows are reused, so each text is set on every call.
			Handle h = handleList.get(position);
			((TextView) convertView.findViewById(R.id.tvTodoTitle)).setText(h.Title);
			((TextView) convertView.findViewById(R.id.tvTodoFrom)).setText(h.FromDispName);
			((TextView) convertView.findViewById(R.id.tvTodoDate)).setText(h.GenerateDate);
			return convertView;
		}
	}
}
