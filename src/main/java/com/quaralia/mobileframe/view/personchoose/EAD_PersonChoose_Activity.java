/*
 * Lets the user tick people from the organisation user list and hands the selection back to the
 * caller. onCreate seeds the checked map from the intent lists, reads the limit and the allowed
 * set, then starts Task_Org_GetUserList; refreshMain keeps only allowed users. Each tap toggles an
 * entry in checked, and the adapter redraws from users and checked. The 确定 button turns checked
 * into lists and joined strings for chooseCallBack.onCheckUsers, which the caller must set before
 * starting this screen.
 */
package com.quaralia.mobileframe.view.personchoose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.v5.personchoose.Task_Org_GetUserList;
import com.quaralia.androidmobile.v5.personchoose.model.OrgUserModel;
import com.quaralia.androidmobile.v5.todo.model.TransactorModel;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 人员选择：列出组织机构人员（姓名、部门），带入 GUID_LIST 等已选人员；maxCount 限定人数，TransctorUserList
 * 限定可选范围（有值时）；确定后经 chooseCallBack 交回 chooseTag 对应的选择
 */
public class EAD_PersonChoose_Activity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener {

	ListView lvPerson;
	UserAdapter adapter;
	List<OrgUserModel> users = new ArrayList<OrgUserModel>();
	// 已选人员 guid -> {姓名, 部门}，按选择先后
	LinkedHashMap<String, String[]> checked = new LinkedHashMap<String, String[]>();
	/**
	 * 0 means no limit; any positive value caps how many entries checked may hold when a person is
	 * added.
	 */
	int maxCount;
	List<TransactorModel> filterList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.ead_personchoose_activity);
		setTopbarTitle("人员选择");
		getTvTopBarRight().setText("确定");
		getTvTopBarRight().setVisibility(View.VISIBLE);
		getTvTopBarRight().setOnClickListener(this);

		ArrayList<String> guids = getIntent().getStringArrayListExtra("GUID_LIST");
		ArrayList<String> names = getIntent().getStringArrayListExtra("NAME_LIST");
		ArrayList<String> dps = getIntent().getStringArrayListExtra("DP_LIST");
		// GUID_LIST, NAME_LIST and DP_LIST are read as parallel lists indexed together, so the
		// other two need at least as many items as GUID_LIST. Preselected people stay checked even
		// when they fall outside the allowed set.
		if (guids != null) {
			for (int i = 0; i < guids.size(); i++)
				checked.put(guids.get(i), new String[] { names.get(i), dps.get(i) });
		}
		String max = getIntent().getStringExtra("maxCount");
		// A missing or empty maxCount gives 0 and "3" gives 3; any other text makes
		// Integer.parseInt throw NumberFormatException.
		maxCount = max == null || max.equals("") ? 0 : Integer.parseInt(max);
		filterList = (List<TransactorModel>) getIntent().getSerializableExtra("TransctorUserList");

		lvPerson = (ListView) findViewById(R.id.lvPerson);
		adapter = new UserAdapter();
		lvPerson.setAdapter(adapter);
		lvPerson.setOnItemClickListener(this);
		new Task_Org_GetUserList(this, getTaskParams(), 1, true);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		if (checkTaskMsg(obj)) {
			// Users that fail canChoose are never added to users, so the list and its positions
			// cover only allowed people.
			for (OrgUserModel u : (List<OrgUserModel>) getTaskData(obj)) {
				if (canChoose(u.UserGuid))
					users.add(u);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 没有可选范围时全部可选
	 */
	private boolean canChoose(String guid) {
		// With a null or empty filter every user passes; otherwise a user passes only when some
		// TransactorModel has the same UserGuid.
		if (filterList == null || filterList.size() == 0)
			return true;
		for (TransactorModel t : filterList) {
			if (t.UserGuid.equals(guid))
				return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OrgUserModel u = users.get(position);
		// Removing is always allowed, but adding is refused at the limit. With maxCount 2 and two
		// people checked, tapping a third shows 最多只能选择2人 and changes nothing, while tapping a
		// checked person unchecks them.
		if (checked.containsKey(u.UserGuid)) {
			checked.remove(u.UserGuid);
		} else if (maxCount > 0 && checked.size() >= maxCount) {
			ToastUtil.toastShort(this, "最多只能选择" + maxCount + "人");
			return;
		} else {
			checked.put(u.UserGuid, new String[] { u.DisplayName, u.DeptName });
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == getTvTopBarRight()) {
			ArrayList<String> guidList = new ArrayList<String>();
			ArrayList<String> nameList = new ArrayList<String>();
			ArrayList<String> dpList = new ArrayList<String>();
			StringBuffer guids = new StringBuffer();
			StringBuffer names = new StringBuffer();
			// Iteration follows LinkedHashMap insertion order, so the lists and strings keep the
			// order in which people were picked. E.g. guids a then b give "a;b;" with a trailing
			// separator; an empty selection gives empty lists and "".
			for (Map.Entry<String, String[]> e : checked.entrySet()) {
				guidList.add(e.getKey());
				nameList.add(e.getValue()[0]);
				dpList.add(e.getValue()[1]);
				guids.append(e.getKey()).append(";");
				names.append(e.getValue()[0]).append(";");
			}
			chooseCallBack.onCheckUsers(chooseTag, guidList, guids.toString(), nameList, names.toString(), dpList);
			finish();
		}
	}

	class UserAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every field, the checkbox included, is set on each call; the
			// checkbox is driven only by checked, never by its own clicks.
			if (convertView == null)
				convertView = LayoutInflater.from(EAD_PersonChoose_Activity.this).inflate(R.layout.ead_personchoose_adapter, parent,
						false);
			OrgUserModel u = users.get(position);
			((CheckBox) convertView.findViewById(R.id.cbPerson)).setChecked(checked.containsKey(u.UserGuid));
			((TextView) convertView.findViewById(R.id.tvPersonName)).setText(u.DisplayName);
			((TextView) convertView.findViewById(R.id.tvPersonDept)).setText(u.DeptName);
			return convertView;
		}
	}
}
