/*
 * Shows a paged, pull-to-refresh list of mails for one of two boxes, chosen by the top segment,
 * and lets the user open a mail, delete it, or view its sign-off list and recall it from unsigned
 * users. Server calls go through GetMailList or a task built with one of the id constants, and
 * results come back through refreshMain, which branches on that id. allmaillist, PageIndex,
 * boxType, CurrentKeyWord and CurrentMailGuid are shared by all paths: the adapter draws
 * allmaillist, GetMailList reads PageIndex and boxType when it builds its params, and the delete
 * and recall paths act on the guid saved by the last long press.
 */
package com.quaralia.mobileframe.view.mail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.mail.model.MailInfoModel;
import com.quaralia.androidmobile.bizlogic.mail.model.MailSignModel;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.v5.mail.task.Mail_Delete_Task;
import com.quaralia.androidmobile.v5.mail.task.Mail_GetList_Task;
import com.quaralia.androidmobile.v5.mail.task.Mail_Shouhui_Task;
import com.quaralia.androidmobile.v5.mail.task.Mail_SignLst_Task;
import com.quaralia.mobileframe.view.EpointSuperFragment;
import com.quaralia.mobileframe.view.commonview.PullToRefreshBase;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EAD_MailMainList_Fragment extends EpointSuperFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Task ids are handed to each task and matched in refreshMain, so they must stay distinct: the
	 * get id clears or appends by page, while the refresh id merges newer mails at the top.
	 */
	public static final int getMailListTaskId = 1;
	public static final int refreshMailListTaskId = 2;
	public static final int delmailTaskId = 3;
	public static final int mailsignlsttaskid = 4;
	public static final int ShouHuiTaskId = 5;

	private PullToRefreshListView mpulltorefreshlistview;
	private ListView lv;
	/**
	 * Box code sent with every list request: "100000" goes with the first segment and "100001"
	 * with the second. The long-press menu and the row colouring test against these same literals.
	 */
	private String boxType;
	private List<MailSignModel> MailSignList = new ArrayList<MailSignModel>();

	/**
	 * Page last requested, starting at 1. A get-list result for page 1 clears the list before
	 * appending, so any fresh load must reset this first.
	 */
	private int PageIndex = 1;
	private final int PageSize = 20;
	private List<MailInfoModel> allmaillist = new ArrayList<MailInfoModel>();
	private LVAdapter madapter = new LVAdapter();
	/**
	 * Keyword of the last search, reused by pulls and segment switches so they stay within the
	 * same search.
	 */
	private String CurrentKeyWord = "";
	/**
	 * Guid of the mail last long-pressed. Delete and recall read it later, after their dialogs
	 * close, so a newer long press changes their target.
	 */
	private String CurrentMailGuid = "";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.setTopbarTitle("收件箱");

		this.registTopSeg(new String[] { "收件箱", "发件箱" });
		// Starts on the first segment's code, to match the first segment and the title set above.
		boxType = "100000";

		this.getIvTopBarRight().setImageResource(R.drawable.img_mail_write);
		this.getIvTopBarRight().setVisibility(View.VISIBLE);
		this.getIvTopBarRight().setOnClickListener(this);

		addSubContentView(R.layout.mailmainlistview);
		mpulltorefreshlistview = (PullToRefreshListView) getActivity()
				.findViewById(R.id.mail_pullToRefreshListView);
		lv = mpulltorefreshlistview.getRefreshableView();
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		lv.setAdapter(madapter);
		
		this.registerSearchBar();
		
		mpulltorefreshlistview.setPullLoadEnabled(true);
		mpulltorefreshlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
				{
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
					{
						// Pull-down asks for page 1 and uses the refresh id, so newer mails are
						// merged at the top instead of the list being rebuilt. The pages already
						// loaded stay counted, so the next pull-up goes on after them.
						int loadedPages=EAD_MailMainList_Fragment.this.PageIndex;
						EAD_MailMainList_Fragment.this.PageIndex=1;
						GetMailList(CurrentKeyWord,refreshMailListTaskId,false);
						// Restoring here is fine because GetMailList has already copied PageIndex
						// into the task params before returning.
						EAD_MailMainList_Fragment.this.PageIndex=loadedPages;
					}
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
					{
						// The page is raised before the request. refreshMain lowers it again if
						// the task fails.
						EAD_MailMainList_Fragment.this.PageIndex++;
						GetMailList(CurrentKeyWord,getMailListTaskId,false);
					}
				});
		PageIndex=1;
		GetMailList("",getMailListTaskId, true);
	}
	
	public void searchAction(String keyWord)
	{
		// A search restarts from page 1, so its result replaces the old list instead of being
		// appended.
		PageIndex=1;
		CurrentKeyWord=keyWord;
		GetMailList(keyWord,getMailListTaskId,true);
	}
	

	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The mail is marked read locally so its red title and unread icon are gone when onResume
		// redraws the list.
		allmaillist.get(position).haveread= "1";
		Intent mintent = new Intent(getActivity(),
				EAD_MailDetail_PhoneActivity.class);
		mintent.putExtra("MailGuid", allmaillist.get(position).MAILGUID);
		mintent.putExtra("MailType", boxType);
		mintent.putExtra("MailIndex", position);
		mintent.putExtra("KeyWord", CurrentKeyWord);
		startActivity(mintent);
	}

	public void GetMailList(String KeyWord, int taskid, boolean progress) {
		HashMap<String, Object> params = getTaskParams();
		params.put("boxType", boxType);
		params.put("KeyWord", KeyWord);
		params.put("CurrentPageIndex", PageIndex);
		params.put("PageSize", PageSize);
		// The task is given this fragment and taskid, and its result arrives in refreshMain under
		// that id.
		new Mail_GetList_Task(this, params, taskid, progress);
	}

	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		if (taskId == getMailListTaskId) {
			if (checkTaskMsg(obj)) {
				List<MailInfoModel> listtemp = (List<MailInfoModel>) getTaskData(obj);
				// For example, a result for page 1 clears the list, while a result for page 3 is
				// appended after pages 1 and 2.
				if (PageIndex == 1) {
					allmaillist.clear();
				}
				for (MailInfoModel m : listtemp) {
					allmaillist.add(m);
				}

				// A short page means the end. With PageSize 20, a page of 20 rows keeps pull-up
				// enabled and a page of 7 turns it off. After an exact multiple of 20 rows, the
				// next pull-up gets an empty page, and that turns it off.
				if (listtemp.size() < PageSize) {
					mpulltorefreshlistview.setHasMoreData(false);
				} else {
					mpulltorefreshlistview.setHasMoreData(true);
				}

				madapter.notifyDataSetChanged();

				mpulltorefreshlistview.setLastUpdatedLabel(DateUtil
						.getListUpdateStr());
			} else if (PageIndex > 1) {
				// A failed pull-up gives its page back, so the next pull-up asks for it again.
				PageIndex--;
			}
			// Both completion calls run on success or failure, so neither pull indicator is left
			// spinning.
			mpulltorefreshlistview.onPullDownRefreshComplete();
			mpulltorefreshlistview.onPullUpRefreshComplete();
		} else if (taskId == refreshMailListTaskId) {
			if (checkTaskMsg(obj)) {
				List<MailInfoModel> listData = (List<MailInfoModel>) getTaskData(obj);
				List<MailInfoModel> enableData = new ArrayList<MailInfoModel>();

				// collect only the mails newer than the current first one
				for (MailInfoModel m : listData) {
					// With an empty list there is no head to match, so every returned mail is
					// taken.
					if (allmaillist.size() == 0) {
						enableData.add(m);
						continue;
					}
					MailInfoModel om = allmaillist.get(0);
					String firstMailGuid = om.MAILGUID;
					// Mails come newest first, so meeting the old head ends the scan. For example,
					// if the server returns A, B, C and C is the current head, enableData holds A
					// and B.
					if (m.MAILGUID.equals(firstMailGuid)) {
						break;
					} else {
						enableData.add(m);
					}
				}
				// If a full page came back with no match for the current first mail, it cannot be
				// joined to the old list, so that page replaces it and paging starts again after it.
				if (enableData.size() == PageSize) {
					allmaillist = enableData;
					PageIndex = 1;
					mpulltorefreshlistview.setHasMoreData(true);
				} else {
					// Inserting from the end at index 0 keeps the server order: A, B is added as
					// B, then A, giving A, B, C and so on.
					for (int i = enableData.size() - 1; i >= 0; --i) {
						MailInfoModel sm = enableData.get(i);
						allmaillist.add(0, sm);
					}
				}

				madapter.notifyDataSetChanged();

				mpulltorefreshlistview.setLastUpdatedLabel(DateUtil
						.getListUpdateStr());
			}
			mpulltorefreshlistview.onPullDownRefreshComplete();
			mpulltorefreshlistview.onPullUpRefreshComplete();
		} else if (taskId == delmailTaskId) {
			if (checkTaskMsg(obj)) {
				ToastUtil.toastShort(this.getActivity(), "删除成功!");
				// The deleted mail (the one last long-pressed) leaves the list.
				for (MailInfoModel m : allmaillist)
					if (m.MAILGUID.equals(CurrentMailGuid)) {
						allmaillist.remove(m);
						break;
					}
				madapter.notifyDataSetChanged();
			}
		} else if (taskId == mailsignlsttaskid) {
			if (checkTaskMsg(obj)) {
				MailSignList = (List<MailSignModel>) getTaskData(obj);
				// Builds one menu label per signer: the name plus the sign date, or an unsigned
				// marker when SignDate is empty.
				String[] items = new String[MailSignList.size()];
				for (int i = 0; i < MailSignList.size(); ++i) {
					MailSignModel msm = MailSignList.get(i);
					if (msm.SignDate.equals("")) {
						items[i] = msm.SignUserDispName + "(未签收)";
					} else {
						items[i] = msm.SignUserDispName + "(" + msm.SignDate
								+ ")";
					}
				}
				AlertUtil.showAlertMenu(this.getActivity(), "签收情况", items,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which lines up with MailSignList because the labels were built
								// from it in the same order. Only unsigned entries lead to the
								// recall prompt; tapping a signed entry does nothing.
								MailSignModel mm = MailSignList.get(which);
								if (mm.SignDate.equals("")) {
									ReceiveMailDialog(mm.SignUserGuid);
								}
							}
						});
			}
		} else if (ShouHuiTaskId == taskId) {
			if (checkTaskMsg(obj)) {
				ToastUtil.toastShort(this.getActivity(), "收回成功!");
			}
		}
	}

	public void ReceiveMailDialog(final String SignUserGuid) {
		AlertUtil.showAlertMenu(this.getActivity(), "是否收回?", new String[] {
				"收回", "取消" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (arg1 == 0) {
					// The recall targets CurrentMailGuid, the mail that was long-pressed before
					// the sign list opened.
					ShouHuiTask(SignUserGuid, CurrentMailGuid);
				}
			}
		});
	}

	public void ShouHuiTask(String SignUserGuid, String MailGuid) {
		HashMap<String, Object> param = getTaskParams();
		param.put("SignUserGuid", SignUserGuid);
		param.put("MailGuid", MailGuid);
		new Mail_Shouhui_Task(this, param, ShouHuiTaskId, true);
	}

	@Override
	public void segAction(int index) {
		super.segAction(index);
		// Any other index keeps the previous boxType but still reloads.
		if (index == 0) {
			boxType = "100000";
		} else if (index == 1) {
			boxType = "100001";
		}
		Log.i("boxtype", boxType + "");
		PageIndex = 1;
		// The list is cleared at once, so rows from the old box are not shown while the new page
		// loads.
		allmaillist.clear();
		madapter.notifyDataSetChanged();
		GetMailList(CurrentKeyWord, getMailListTaskId, true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == getIvTopBarRight()) {
			Intent mintnet = new Intent();
			mintnet.setClass(this.getActivity(), EAD_MailSend_PhoneActivity.class);
			startActivity(mintnet);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		int index = arg2;
		// The guid is saved before any menu opens, because the dialog callbacks run later and read
		// the field.
		CurrentMailGuid = allmaillist.get(index).MAILGUID;

		if (boxType == "100000") {
			AlertUtil.showAlertMenu(this.getActivity(), "操作", new String[] { "删除",
					"取消" }, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (arg1 == 0) {
						DelDialog(CurrentMailGuid);
					}
				}
			});
		} else if (boxType == "100001") {
			GetMailSignLstTask(CurrentMailGuid);
		}
		// Returning true consumes the long press, so onItemClick does not also fire for the same
		// touch.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redrawing here picks up the haveread change made in onItemClick when returning from the
		// detail screen.
		madapter.notifyDataSetChanged();
	}

	public void GetMailSignLstTask(String MailGuid) {
		HashMap<String, Object> params = getTaskParams();
		params.put("MailGuid", MailGuid);
		new Mail_SignLst_Task(this, params, mailsignlsttaskid, true);
	}

	public void DelDialog(final String MailGuid) {
		// The delete task starts only from the positive button. refreshMain removes the row by
		// CurrentMailGuid, which is the value the long-press menu passes in here.
		AlertDialog.Builder normalDia = new AlertDialog.Builder(getActivity());
		normalDia.setTitle("确定删除此邮件?");
		normalDia.setMessage("删除请按确定，否则请取消");
		normalDia.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						HashMap<String, Object> params = getTaskParams();
						params.put("MailGuid", MailGuid);
						new Mail_Delete_Task(EAD_MailMainList_Fragment.this,
								params, delmailTaskId, true);
					}
				});
		normalDia.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		normalDia.create().show();
	}

	class LVAdapter extends BaseAdapter {
		public int getCount() {
			return allmaillist.size();
		}

		/**
		 * Returns the position rather than a mail. Code in this class reads allmaillist directly
		 * by position instead.
		 */
		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Inflates and looks up child views only when no recycled row is given. Otherwise it
		 * reuses the holder stored in the row's tag.
		 */
		public View getView(int arg0, View contentview, ViewGroup arg2) {
			LayoutInflater mInflater = LayoutInflater
					.from(EAD_MailMainList_Fragment.this.getActivity());
			ViewHolder holder = null;
			if (contentview == null) {
				holder = new ViewHolder();
				contentview = mInflater.inflate(
						R.layout.ead_webinfo_list_adapter, null);

				holder.tvTitle = (TextView) contentview
						.findViewById(R.id.tvTitle);
				holder.tvFeedback = (TextView) contentview
						.findViewById(R.id.tvFeedBack);
				holder.tvTime = (TextView) contentview.findViewById(R.id.tvTime);
				holder.ivUnread = (ImageView) contentview
						.findViewById(R.id.ivUnread);
				holder.ivAttach = (ImageView) contentview
						.findViewById(R.id.ivAttach);
				contentview.setTag(holder);
			} else {
				holder = (ViewHolder) contentview.getTag();
			}
			MailInfoModel mim = allmaillist.get(arg0);
			holder.tvTime.setText(mim.SENDTIME);
			holder.tvTitle.setText(mim.Subject);
			holder.tvFeedback.setText(mim.FROMDISPNAME);
			// In the first box, a haveread of "0" marks the row red with the icon; in the second,
			// an IsAllSign of "0" does. Each branch sets both the colour and the icon, because a
			// recycled row keeps the state from its last mail.
			if (boxType == "100000") {
				if (mim.haveread.equals("0")) {
					holder.tvTitle.setTextColor(EAD_MailMainList_Fragment.this
							.getResources().getColor(R.color.red));
					holder.ivUnread.setVisibility(View.VISIBLE);
				} else {
					holder.tvTitle.setTextColor(EAD_MailMainList_Fragment.this
							.getResources().getColor(R.color.black));
					holder.ivUnread.setVisibility(View.GONE);
				}
			} else {
				if (mim.IsAllSign.equals("0")) {
					holder.tvTitle.setTextColor(EAD_MailMainList_Fragment.this
							.getResources().getColor(R.color.red));
					holder.ivUnread.setVisibility(View.VISIBLE);
				} else {
					holder.tvTitle.setTextColor(EAD_MailMainList_Fragment.this
							.getResources().getColor(R.color.black));
					holder.ivUnread.setVisibility(View.GONE);
				}
			}
			// The attachment icon is set both ways for the same reason: a reused row may still
			// show it from an earlier mail.
			if (mim.HasAttach.equals("1")) {
				holder.ivAttach.setVisibility(View.VISIBLE);
			} else {
				holder.ivAttach.setVisibility(View.GONE);
			}
			return contentview;
		}
	}

	/**
	 * Caches a row's child views in its tag, so reused rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView tvTitle, tvFeedback, tvTime;
		public ImageView ivUnread, ivAttach;
	}
}
