package com.quaralia.mobileframe.view.todo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.v5.todo.model.ActivityInfoModel;
import com.quaralia.androidmobile.v5.todo.model.OperationInfoModel;
import com.quaralia.androidmobile.v5.todo.model.OpinionInfoModel;
import com.quaralia.androidmobile.v5.todo.model.TargetActivityInfoModel;
import com.quaralia.androidmobile.v5.todo.model.TransactorModel;
import com.quaralia.androidmobile.v5.todo.task.Task_Handle_DealWaitHandle;
import com.quaralia.androidmobile.v5.todo.task.Task_Opinion_GetComm;
import com.quaralia.androidmobile.v5.todo.task.Task_Opinion_GetUserOpinion;
import com.quaralia.androidmobile.v5.todo.task.Task_UploadPDF;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.commonview.EpointEditTextView;
import com.quaralia.mobileframe.view.personchoose.EAD_PersonChoose_Activity;
import com.quaralia.mobileframe.view.personchoose.PersonChooseCallBack;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/***
 * 事项处理-->选择下一步
 *
 */
public class EAD_TodoNextStep_Activity extends EpointPhoneActivity5 implements View.OnTouchListener,PersonChooseCallBack {

	// 事项处理传递参数
	OperationInfoModel oim;
	/**
	 * Current step: its ActivityName heads the screen, and its SplitType picks which next-step
	 * layout initViews builds.
	 */
	ActivityInfoModel activityInfoModel;
	/**
	 * Sent in the submit XML and also added to the PDF upload parameters.
	 */
	String MessageItemGuid;

	// 个人意见和公共意见选择
	Button personalBtn, commBtn;
	//顺序情况  选中意见保存
    String Nodes="";//节点
	// 紧急程度选择布局
	RelativeLayout importantViewLayout;
	// 紧急程度值
	TextView important;
	// 输入意见
	EditText inputEt;

	// 短信提醒选择
	Switch messageSw;

	// 个人意见数据
	String[] personStrings;
	// 公共意见数据
	String[] commStrings;

	// 只有一个TARGET的情况布局
	LinearLayout rightLayout_30, stepLayout_30;
	// 只有一个TARGET的情况对应的单位名称
	TextView stepName_30;
	// 只有一个TARGET的情况对应该单位下的人员
	EpointEditTextView userShowField_30;
	// 只有一个TARGET的情况对应添加按钮
	ImageButton addUserBtn_30;
	// 保存TARGETGUID对应的USERGUID
	HashMap<String, String> activityGuidsKeyAndUserGuidValue = new HashMap<String, String>();
	// 保存TargetActivityInfoModelGUID对应的EPOINTTEXTFIELD
	HashMap<String, EpointEditTextView> activityGuidsKeyAndEpointTextFieldValue = new HashMap<String, EpointEditTextView>();
	// 保存TargetActivityInfoModelGUID对应的TargetActivityInfoModel
	HashMap<String, TargetActivityInfoModel> activityGuidsKeyAndTargetActivityInfoModelValue = new HashMap<String, TargetActivityInfoModel>();

	/**
	 * Rebuilt from scratch on each submit() call, so an attempt that stops at validation leaves
	 * nothing behind for the next one.
	 */
	StringBuffer submitXml;

	/**
	 * Task IDs handed to each async task and matched in refreshMain to route its result.
	 */
	public static final int GET_COMM_OPINION_TASKID = 1;// 重载刷新第一个异步任务
	public static final int GET_USER_OPINION_TASKID = 2;// 重载刷新第二个异步任务
	public static final int SUBMIT_TASKID = 3;//提交意见
	public static final int UpLoad_PDF_TaskID = 4;//提交PDF
	/**
	 * Result code set just before finish() when the handle task reports success.
	 */
	public static final int DEAL_SUCCESS = 100;

	// 界面尺寸
	private int COMM_ITEM_HEIGHT = 40;
	/**
	 * These sizes start as dp values, and onCreate multiplies them by the screen density in place;
	 * at density 3 the item height of 40 becomes 120 px. TEXT_SIZE is not scaled because
	 * TextView.setTextSize(float) already reads its value as sp.
	 */
	private int COMM_ITEM_LEFT = 14;
	private int COMM_ITEM_TOP = 14;
	private float COMM_LINE_HEIGHT = 1f;
	private int COMM_ADD_BTN_WIDTH = 30;
	private int TEXT_SIZE = 15;

	// 打开人员选择界面，并带入当前已选人员
	View.OnClickListener choosePersonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked add button carries the same tag as its user field, so one tag finds both
			// the field and the target model; the field's current GUID, name and department lists
			// are passed so the picker opens with them already selected.
			Intent intent = new Intent(EAD_TodoNextStep_Activity.this, EAD_PersonChoose_Activity.class);
			// chooseCallBack and chooseTag are set before the picker starts, and onCheckUsers
			// later receives a tag that locates the field to update.
			chooseCallBack = EAD_TodoNextStep_Activity.this;
			chooseTag = v.getTag().toString();
			TargetActivityInfoModel model = activityGuidsKeyAndTargetActivityInfoModelValue.get(chooseTag);
			EpointEditTextView eetv = activityGuidsKeyAndEpointTextFieldValue.get(chooseTag);
			intent.putStringArrayListExtra("GUID_LIST", eetv.getGuidList());
			intent.putStringArrayListExtra("NAME_LIST", eetv.getNameList());
			intent.putStringArrayListExtra("DP_LIST", eetv.getDpList());
			// The review sections ("piyue" and "yuedu") store a null model, so for them neither a
			// max count nor a filter list is passed.
			if (model != null) {
				intent.putExtra("maxCount", model.TransactorAllowMaxCount);
				intent.putExtra("TransctorUserList", (ArrayList) model.TransactorFilterList);
			}
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopbarTitle("事项处理");
		// Nodes is read only when the writeSginType resource is "2"; otherwise it keeps its
		// initial "" and submit() sends an empty PDFContent element.
		if(getResources().getString(R.string.writeSginType).equals("2")){
			this.Nodes=  getIntent().getStringExtra("Nodes");
		}
		// 获取事项处理传递参数
		oim = (OperationInfoModel) getIntent().getSerializableExtra("OperationInfoModel");
		// initViews reads both models directly, so both extras are needed before the form can be
		// built.
		activityInfoModel = (ActivityInfoModel) getIntent().getSerializableExtra("ActivityInfoModel");
		MessageItemGuid = getIntent().getStringExtra("MessageItemGuid");

		// 根据分辨率获取界面尺寸
		DisplayMetrics metrics = new DisplayMetrics();
		// The display metrics supply the density used below to turn the dp sizes into pixels.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Log.i("tracy", "metrics.densityDpi=" + metrics.densityDpi);
		Log.i("tracy", "metrics.density=" + metrics.density);
		Log.i("tracy", "metrics.heightPixels=" + metrics.heightPixels);
		Log.i("tracy", "metrics.scaledDensity=" + metrics.scaledDensity);
		Log.i("tracy", "metrics.widthPixels=" + metrics.widthPixels);
		Log.i("tracy", "metrics.xdpi=" + metrics.xdpi);
		Log.i("tracy", "metrics.ydpi=" + metrics.ydpi);

		// Scaling happens here, before initViews runs, so every layout built afterwards uses pixel
		// sizes.
		COMM_ITEM_HEIGHT = (int) (metrics.density * COMM_ITEM_HEIGHT);
		COMM_ITEM_LEFT = (int) (metrics.density * COMM_ITEM_LEFT);
		COMM_ITEM_TOP = (int) (metrics.density * COMM_ITEM_TOP);
		COMM_ADD_BTN_WIDTH = (int) (metrics.density * COMM_ADD_BTN_WIDTH);
		// The line height stays a float and is cast to int where it is used, so density 1.5 gives
		// a 1 px line and density 3 gives a 3 px line.
		COMM_LINE_HEIGHT = metrics.density * COMM_LINE_HEIGHT;

		// 保存宽高
		screenWidth = metrics.widthPixels;

		// The top-bar right text acts as the submit button, and onClick checks for it first.
		getTvTopBarRight().setText("提交");
		getTvTopBarRight().setVisibility(View.VISIBLE);
		getTvTopBarRight().setOnClickListener(this);
		// initViews depends on screenWidth and the scaled sizes set above, so it has to come after
		// them.
		addSubContentView(initViews());
		// 不显示事项办理页时直接提交，否则启动异步任务
		if ("20".equals(oim.Is_ShowOperationPage)) {
			// With Is_ShowOperationPage "20" the form is sent at once with its defaults; submit()
			// then skips the target list block, which only runs for "10" or "".
			submit();
		} else {
			// Only the common templates are requested here; refreshMain starts the
			// personal-template task once these arrive.
			new Task_Opinion_GetComm(this, getTaskParams(), GET_COMM_OPINION_TASKID, true);
		}
	}

	/**
	 * Screen width in pixels, set in onCreate before initViews; each user field is this width
	 * minus the add button and the left margin, for example 1080 - 90 - 42 = 948 px at density 3.
	 */
	int screenWidth;

	// 初始化页面Activity
	private View initViews() {
		// Builds the whole form inside one ScrollView and adds it to allLayout in this order:
		// current step, next-step section, SMS switch, urgency row, then opinion input.
		ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		scrollView.setBackgroundColor(Color.rgb(240, 239, 243));

		LinearLayout allLayout = new LinearLayout(this);
		allLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		allLayout.setOrientation(LinearLayout.VERTICAL);
		allLayout.setPadding(0, COMM_ITEM_TOP, 0, 0);

		RelativeLayout showCurrentStepView = new RelativeLayout(this);
		showCurrentStepView
				.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, COMM_ITEM_HEIGHT));
		showCurrentStepView.setBackgroundColor(Color.WHITE);
		TextView currentStepLb = new TextView(this);
		currentStepLb.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, COMM_ITEM_HEIGHT));
		currentStepLb.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		currentStepLb.setText("当前步骤");
		currentStepLb.setTextSize(TEXT_SIZE);
		currentStepLb.setGravity(Gravity.CENTER_VERTICAL);

		TextView currentStep = new TextView(this);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, COMM_ITEM_HEIGHT);
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		currentStep.setLayoutParams(rp);
		currentStep.setPadding(0, 0, COMM_ITEM_LEFT, 0);
		// The name on the right comes from the current step model, not from a target.
		currentStep.setText(activityInfoModel.ActivityName);
		currentStep.setTextSize(TEXT_SIZE);
		currentStep.setTextColor(Color.BLUE);
		currentStep.setGravity(Gravity.CENTER_VERTICAL);
		showCurrentStepView.addView(currentStepLb);
		showCurrentStepView.addView(currentStep);

		// 动态显示布局
		LinearLayout dynamicLayout = null;

		// The layout follows SplitType only when IsSongPY and PYNeedUsers are both "0"; any other
		// pair builds the fixed review and reading sections. submit() uses the same two fields to
		// decide what it sends.
		if (oim.IsSongPY.equals("0") && oim.PYNeedUsers.equals("0")) {
			// 需要增加相关动态布局
			// SplitType="10"
			if (activityInfoModel.SplitType.equals("10")) {
				dynamicLayout = addSplitType10View();
			}
			// SplitType="20"
			else if (activityInfoModel.SplitType.equals("20")) {
				dynamicLayout = addSplitType20View();
			}
			// SplitType="30"
			else if (activityInfoModel.SplitType.equals("30")) {
				dynamicLayout = addSplitType30View();
			}
		} else {
			// 送批阅或需选择批阅人员
			dynamicLayout = isSongPY_OR_PYNeedUsersView();
		}

		// 选择是否用短信提醒
		RelativeLayout messageViewLayout = new RelativeLayout(this);
		messageViewLayout
				.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, COMM_ITEM_HEIGHT));
		((LinearLayout.LayoutParams) messageViewLayout.getLayoutParams()).topMargin = COMM_ITEM_TOP;
		messageViewLayout.setBackgroundColor(Color.WHITE);
		TextView messageLb = new TextView(this);
		messageLb.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, COMM_ITEM_HEIGHT));
		messageLb.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		messageLb.setText("短信提醒");
		messageLb.setTextSize(TEXT_SIZE);
		messageLb.setGravity(Gravity.CENTER_VERTICAL);
		// Read in submit() as SendSms: "1" when checked, "0" otherwise.
		messageSw = new Switch(this);
		messageSw.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, COMM_ITEM_HEIGHT));
		((RelativeLayout.LayoutParams) messageSw.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		messageSw.setPadding(0, 0, COMM_ITEM_LEFT, 0);
		messageSw.setGravity(Gravity.CENTER_VERTICAL);
		messageViewLayout.addView(messageLb);
		messageViewLayout.addView(messageSw);

		// 选择紧急程度
		importantViewLayout = new RelativeLayout(this);
		importantViewLayout
				.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, COMM_ITEM_HEIGHT));
		((LinearLayout.LayoutParams) importantViewLayout.getLayoutParams()).topMargin = COMM_ITEM_TOP;
		importantViewLayout.setBackgroundColor(Color.WHITE);
		// The whole row is clickable, and onClick opens the three-level urgency menu for it.
		importantViewLayout.setOnClickListener(this);
		TextView importantLb = new TextView(this);
		importantLb.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, COMM_ITEM_HEIGHT));
		importantLb.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		importantLb.setText("紧急程度");
		importantLb.setTextSize(TEXT_SIZE);
		importantLb.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout rightLayout = new LinearLayout(this);
		rightLayout.setLayoutParams(
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, COMM_ITEM_HEIGHT));
		rightLayout.setPadding(0, 0, COMM_ITEM_LEFT, 0);
		((RelativeLayout.LayoutParams) rightLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		important = new TextView(this);
		important.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) important.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		// The label and the code start out matching menu index 0, where "一般" pairs with
		// importantStr "1".
		important.setText("一般");
		importantStr = "1";
		important.setTextColor(Color.BLUE);
		important.setTextSize(TEXT_SIZE);
		important.setPadding(0, 0, COMM_ITEM_LEFT, 0);
		ImageView rightDrawable = new ImageView(this);
		rightDrawable.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) rightDrawable.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		rightDrawable.setImageDrawable(getResources().getDrawable(R.drawable.img_sys_lvright1));
		rightLayout.addView(important);
		rightLayout.addView(rightDrawable);

		importantViewLayout.addView(importantLb);
		importantViewLayout.addView(rightLayout);

		// 输入意见栏目
		LinearLayout inputAllLayout = new LinearLayout(this);
		inputAllLayout.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		inputAllLayout.setOrientation(LinearLayout.VERTICAL);
		TextView inputNameLb = new TextView(this);
		inputNameLb.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, COMM_ITEM_HEIGHT));
		inputNameLb.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		inputNameLb.setText("请签署您的意见");
		inputNameLb.setTextSize(TEXT_SIZE);
		inputNameLb.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout inputLayout = new LinearLayout(this);
		inputLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		inputLayout.setBackgroundColor(Color.WHITE);
		inputLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, COMM_ITEM_HEIGHT));
		buttonLayout.setGravity(Gravity.CENTER);
		personalBtn = new Button(this);
		personalBtn.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, COMM_ITEM_HEIGHT - 10));
		personalBtn.setText("个人意见");
		personalBtn.setTextColor(Color.BLUE);
		personalBtn.setTextSize(TEXT_SIZE);
		personalBtn.setBackgroundColor(Color.rgb(241, 241, 241));
		// Both template buttons open menus built from personStrings and commStrings, which
		// refreshMain fills when the opinion tasks finish.
		personalBtn.setOnClickListener(this);
		commBtn = new Button(this);
		commBtn.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, COMM_ITEM_HEIGHT - 10));
		((LinearLayout.LayoutParams) commBtn.getLayoutParams()).leftMargin = COMM_ITEM_LEFT;
		commBtn.setText("公共意见");
		commBtn.setTextColor(Color.BLUE);
		commBtn.setTextSize(TEXT_SIZE);
		commBtn.setBackgroundColor(Color.rgb(241, 241, 241));
		commBtn.setOnClickListener(this);
		buttonLayout.addView(personalBtn);
		buttonLayout.addView(commBtn);

		TextView line = new TextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) COMM_LINE_HEIGHT);
		lp.leftMargin = COMM_ITEM_LEFT;
		line.setLayoutParams(lp);
		line.setBackgroundColor(Color.rgb(240, 239, 243));

		inputEt = new EditText(this);
		inputEt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		inputEt.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		inputEt.setTextSize(TEXT_SIZE);
		inputEt.setMaxLines(5);
		// Using setLines(5) together with setMaxLines(5) fixes the box at five lines high.
		inputEt.setLines(5);
		inputEt.setHint("输入意见");

		inputLayout.addView(buttonLayout);
		inputLayout.addView(line);
		inputLayout.addView(inputEt);

		inputAllLayout.addView(inputNameLb);
		inputAllLayout.addView(inputLayout);

		// 所有视图添加
		// 1：当前步骤
		allLayout.addView(showCurrentStepView);

		// 动态
		allLayout.addView(dynamicLayout);

		// 短信选择
		allLayout.addView(messageViewLayout);

		// 紧急程度选择
		allLayout.addView(importantViewLayout);

		// 输入意见栏目
		allLayout.addView(inputAllLayout);

		scrollView.addView(allLayout);

		return scrollView;
	}

	// 当ISSONGPY或者PYNEEDUSERS不为0的时候
	private LinearLayout isSongPY_OR_PYNeedUsersView() {
		// Builds two fixed sections tagged "piyue" and "yuedu"; these literal tags are the keys
		// that onCheckUsers writes and that submit() reads for PiBanUserGuidLst and
		// YueDuUserGuidLst.
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		// 当成一个布局建造
		TextView stepNameLb = new TextView(this);
		stepNameLb.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, COMM_ITEM_HEIGHT));
		stepNameLb.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		stepNameLb.setText("选择您的处理步骤1");
		stepNameLb.setTextSize(TEXT_SIZE);
		stepNameLb.setGravity(Gravity.CENTER_VERTICAL);

		// 批阅人员布局
		LinearLayout stepLayout = new LinearLayout(this);
		stepLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		stepLayout.setBackgroundColor(Color.WHITE);
		stepLayout.setOrientation(LinearLayout.VERTICAL);

		TextView stepName = new TextView(this);
		LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				COMM_ITEM_HEIGHT);
		stepName.setLayoutParams(rp);
		stepName.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		// The first section is labelled with the current step's name, since no target model exists
		// here.
		stepName.setText(activityInfoModel.ActivityName);
		stepName.setTextSize(TEXT_SIZE);
		stepName.setTextColor(Color.BLUE);
		stepName.setGravity(Gravity.CENTER_VERTICAL);

		// 分割线
		TextView line = new TextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) COMM_LINE_HEIGHT);
		lp.leftMargin = COMM_ITEM_LEFT;
		line.setLayoutParams(lp);
		line.setBackgroundColor(Color.rgb(240, 239, 243));

		RelativeLayout userShowLayout = new RelativeLayout(this);
		userShowLayout
				.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
		EpointEditTextView userShowField = new EpointEditTextView(this);
		userShowField
				.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth - COMM_ADD_BTN_WIDTH - COMM_ITEM_LEFT,
						COMM_ITEM_HEIGHT));
		((RelativeLayout.LayoutParams) userShowField.getLayoutParams()).leftMargin = COMM_ITEM_LEFT;
		// The tag is the key into all three maps, and it is copied to the add button below.
		userShowField.setTag("piyue");
		// The fixed ids 100 and 101 tell the two fields apart.
		userShowField.setId(100);
		userShowField.setTextSize(TEXT_SIZE);
		userShowField.setGravity(Gravity.CENTER_VERTICAL);
		// Each user field gets this activity's onTouch, which casts the touched view back to the
		// field type.
		userShowField.setOnTouchListener(this);

		ImageButton addUserBtn = new ImageButton(this);
		addUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.img_mail_send_addperson));
		RelativeLayout.LayoutParams addUserBtnLp = new RelativeLayout.LayoutParams(COMM_ADD_BTN_WIDTH,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		addUserBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addUserBtn.setLayoutParams(addUserBtnLp);
		addUserBtn.setBackgroundColor(Color.TRANSPARENT);
		userShowLayout.addView(userShowField);
		userShowLayout.addView(addUserBtn);

		// Copying the tag lets choosePersonClickListener find this field and its map entries.
		addUserBtn.setTag(userShowField.getTag());
		addUserBtn.setOnClickListener(choosePersonClickListener);

		activityGuidsKeyAndEpointTextFieldValue.put(userShowField.getTag().toString(), userShowField);
		// An empty user list until the picker returns, so submit() never sends a missing entry as
		// "null".
		activityGuidsKeyAndUserGuidValue.put(userShowField.getTag().toString(), "");
		activityGuidsKeyAndTargetActivityInfoModelValue.put(userShowField.getTag().toString(), null);
		stepLayout.addView(stepName);
		stepLayout.addView(line);
		stepLayout.addView(userShowLayout);

		TextView stepNameLb2 = new TextView(this);
		stepNameLb2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, COMM_ITEM_HEIGHT));
		stepNameLb2.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		stepNameLb2.setText("选择您的处理步骤2");
		stepNameLb2.setTextSize(TEXT_SIZE);
		stepNameLb2.setGravity(Gravity.CENTER_VERTICAL);

		// 阅读人员布局
		LinearLayout stepLayout2 = new LinearLayout(this);
		stepLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		stepLayout2.setBackgroundColor(Color.WHITE);
		stepLayout2.setOrientation(LinearLayout.VERTICAL);

		TextView stepName2 = new TextView(this);
		LinearLayout.LayoutParams rp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				COMM_ITEM_HEIGHT);
		stepName2.setLayoutParams(rp2);
		stepName2.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		// The reading section has no target model, so its heading is a fixed label.
		stepName2.setText("送阅读");
		stepName2.setTextSize(TEXT_SIZE);
		stepName2.setTextColor(Color.BLUE);
		stepName2.setGravity(Gravity.CENTER_VERTICAL);

		// 分割线
		TextView line2 = new TextView(this);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) COMM_LINE_HEIGHT);
		lp2.leftMargin = COMM_ITEM_LEFT;
		line2.setLayoutParams(lp2);
		line2.setBackgroundColor(Color.rgb(240, 239, 243));

		RelativeLayout userShowLayout2 = new RelativeLayout(this);
		userShowLayout2
				.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
		EpointEditTextView userShowField2 = new EpointEditTextView(this);
		userShowField2
				.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth - COMM_ADD_BTN_WIDTH - COMM_ITEM_LEFT,
						COMM_ITEM_HEIGHT));
		userShowField2.setTag("yuedu");
		userShowField2.setId(101);
		userShowField2.setTextSize(TEXT_SIZE);
		userShowField2.setGravity(Gravity.CENTER_VERTICAL);
		userShowField2.setOnTouchListener(this);

		ImageButton addUserBtn2 = new ImageButton(this);
		addUserBtn2.setImageDrawable(getResources().getDrawable(R.drawable.img_mail_send_addperson));
		RelativeLayout.LayoutParams addUserBtnLp2 = new RelativeLayout.LayoutParams(COMM_ADD_BTN_WIDTH,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		addUserBtnLp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addUserBtn2.setLayoutParams(addUserBtnLp2);
		addUserBtn2.setBackgroundColor(Color.TRANSPARENT);
		addUserBtn2.setTag(userShowField2.getTag());
		addUserBtn2.setOnClickListener(choosePersonClickListener);
		// Registers the reading field, and an empty user string, under "yuedu".
		activityGuidsKeyAndEpointTextFieldValue.put(userShowField2.getTag().toString(), userShowField2);
		activityGuidsKeyAndUserGuidValue.put(userShowField2.getTag().toString(), "");
		activityGuidsKeyAndTargetActivityInfoModelValue.put(userShowField.getTag().toString(), null);

		userShowLayout2.addView(userShowField2);
		userShowLayout2.addView(addUserBtn2);

		stepLayout2.addView(stepName2);
		stepLayout2.addView(line2);
		stepLayout2.addView(userShowLayout2);

		// 汇总
		layout.addView(stepNameLb);
		layout.addView(stepLayout);
		layout.addView(stepNameLb2);
		layout.addView(stepLayout2);
		return layout;
	}

	// addSplitType10View 当设置为 SplitType="10"的时候，多个Target布局 TargetList

	private LinearLayout addSplitType10View() {
		// Builds one section for each entry of TargetActivityList, in list order, and keys each by
		// the target's ActivityGuid. If two targets share a GUID, their map entries collide and
		// the later one replaces the earlier.
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		for (int i = 0; i < oim.TargetActivityList.size(); i++) {
			TargetActivityInfoModel info = oim.TargetActivityList.get(i);

			// 当成一个布局建造
			TextView stepNameLb = new TextView(this);
			stepNameLb.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, COMM_ITEM_HEIGHT));
			stepNameLb.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
			// Headings count from 1, so the third target gets "选择您的处理步骤3".
			stepNameLb.setText("选择您的处理步骤" + (i + 1));
			stepNameLb.setTextSize(TEXT_SIZE);
			stepNameLb.setGravity(Gravity.CENTER_VERTICAL);

			LinearLayout stepLayout = new LinearLayout(this);
			stepLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			stepLayout.setBackgroundColor(Color.WHITE);
			stepLayout.setOrientation(LinearLayout.VERTICAL);

			// 当多个步骤的时候 线性布局
			TextView stepName = new TextView(this);
			LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					COMM_ITEM_HEIGHT);
			stepName.setLayoutParams(rp);
			stepName.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
			stepName.setText(info.ActivityName);
			stepName.setTextSize(TEXT_SIZE);
			stepName.setTextColor(Color.BLUE);
			stepName.setGravity(Gravity.CENTER_VERTICAL);

			// 分割线
			TextView line = new TextView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					(int) COMM_LINE_HEIGHT);
			lp.leftMargin = COMM_ITEM_LEFT;
			line.setLayoutParams(lp);
			line.setBackgroundColor(Color.rgb(240, 239, 243));

			RelativeLayout userShowLayout = new RelativeLayout(this);
			userShowLayout
					.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
			EpointEditTextView userShowField = new EpointEditTextView(this);
			userShowField
					.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth - COMM_ADD_BTN_WIDTH - COMM_ITEM_LEFT,
							COMM_ITEM_HEIGHT));
			((RelativeLayout.LayoutParams) userShowField.getLayoutParams()).leftMargin = COMM_ITEM_LEFT;
			userShowField.setTag(info.ActivityGuid);
			// Ids follow the list index: 100, 101, and so on.
			userShowField.setId(i + 100);
			userShowField.setTextSize(TEXT_SIZE);
			userShowField.setGravity(Gravity.CENTER_VERTICAL);
			userShowField.setOnTouchListener(this);

			// 设置默认处理人员
			dealDefaultUser(userShowField, info);

			ImageButton addUserBtn = new ImageButton(this);
			addUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.img_mail_send_addperson));
			RelativeLayout.LayoutParams addUserBtnLp = new RelativeLayout.LayoutParams(COMM_ADD_BTN_WIDTH,

					RelativeLayout.LayoutParams.WRAP_CONTENT);
			addUserBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			addUserBtn.setLayoutParams(addUserBtnLp);
			addUserBtn.setBackgroundColor(Color.TRANSPARENT);

			addUserBtn.setTag(userShowField.getTag());
			addUserBtn.setOnClickListener(choosePersonClickListener);
			// Only "10" shows the add button; any other value hides it but keeps its space in the
			// layout, so the field still sits in the same place.
			if (info.Is_TargetTransactor_Editable.equals("10")) {
				addUserBtn.setVisibility(View.VISIBLE);
			} else {
				addUserBtn.setVisibility(View.INVISIBLE);
			}

			activityGuidsKeyAndEpointTextFieldValue.put(userShowField.getTag().toString(), userShowField);
			activityGuidsKeyAndTargetActivityInfoModelValue.put(userShowField.getTag().toString(), info);
			userShowLayout.addView(userShowField);
			userShowLayout.addView(addUserBtn);

			stepLayout.addView(stepName);
			stepLayout.addView(line);
			stepLayout.addView(userShowLayout);

			// 汇总
			layout.addView(stepNameLb);
			layout.addView(stepLayout);
		}
		return layout;
	}

	// addSplitType20View 当设置为 SplitType="20"的时候，多个Target布局 TargetList
	private LinearLayout addSplitType20View() {
		// SplitType "20" builds exactly the same per-target layout as "10".
		return addSplitType10View();
	}

	// addSplitType30View 当设置为 SplitType="30"的时候，从多个Target中选择一个
	private LinearLayout addSplitType30View() {
		// Shows one target at a time, starting with the first; the user can swap it through the
		// branch menu in onClick. The views are kept in fields because that menu rewrites them.
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		// Needs a non-empty TargetActivityList, because get(0) throws on an empty one.
		TargetActivityInfoModel info = oim.TargetActivityList.get(0);

		// 当成一个布局建造

		TextView stepNameLb = new TextView(this);
		stepNameLb.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, COMM_ITEM_HEIGHT));
		stepNameLb.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		stepNameLb.setText("选择您的处理步骤1");
		stepNameLb.setTextSize(TEXT_SIZE);
		stepNameLb.setGravity(Gravity.CENTER_VERTICAL);

		// 右边拉动
		rightLayout_30 = new LinearLayout(this);
		rightLayout_30.setLayoutParams(
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, COMM_ITEM_HEIGHT));
		rightLayout_30.setPadding(0, 0, COMM_ITEM_LEFT, 0);
		((RelativeLayout.LayoutParams) rightLayout_30.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		ImageView rightDrawable = new ImageView(this);
		rightDrawable.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) rightDrawable.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		((LinearLayout.LayoutParams) rightDrawable.getLayoutParams()).weight = 1;
		rightDrawable.setImageDrawable(getResources().getDrawable(R.drawable.img_sys_lvright1));

		stepLayout_30 = new LinearLayout(this);
		stepLayout_30.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		stepLayout_30.setBackgroundColor(Color.WHITE);
		stepLayout_30.setOrientation(LinearLayout.VERTICAL);

		stepName_30 = new TextView(this);
		LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				COMM_ITEM_HEIGHT);
		// With weight 10 here and weight 1 on the arrow, spare row width is split 10:1, which
		// pushes the arrow to the right.
		rp.weight = 10;
		stepName_30.setLayoutParams(rp);
		stepName_30.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		stepName_30.setText(info.ActivityName);
		stepName_30.setTextSize(TEXT_SIZE);
		stepName_30.setTextColor(Color.BLUE);
		stepName_30.setGravity(Gravity.CENTER_VERTICAL);

		// Tapping the name row opens the branch menu handled in onClick.
		rightLayout_30.setOnClickListener(this);

		// 分割线
		TextView line = new TextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) COMM_LINE_HEIGHT);
		lp.leftMargin = COMM_ITEM_LEFT;
		line.setLayoutParams(lp);
		line.setBackgroundColor(Color.rgb(240, 239, 243));

		RelativeLayout userShowLayout = new RelativeLayout(this);
		userShowLayout
				.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
		userShowField_30 = new EpointEditTextView(this);
		userShowField_30
				.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth - COMM_ADD_BTN_WIDTH - COMM_ITEM_LEFT,
						COMM_ITEM_HEIGHT));
		((RelativeLayout.LayoutParams) userShowField_30.getLayoutParams()).leftMargin = COMM_ITEM_LEFT;
		userShowField_30.setTag(info.ActivityGuid);
		// Uses the same id 100 as the first field in the other layouts.
		userShowField_30.setId(100);
		userShowField_30.setTextSize(TEXT_SIZE);
		userShowField_30.setGravity(Gravity.CENTER_VERTICAL);
		userShowField_30.setOnTouchListener(this);

		// 设置默认处理人员
		dealDefaultUser(userShowField_30, info);

		addUserBtn_30 = new ImageButton(this);
		addUserBtn_30.setImageDrawable(getResources().getDrawable(R.drawable.img_mail_send_addperson));
		RelativeLayout.LayoutParams addUserBtnLp = new RelativeLayout.LayoutParams(COMM_ADD_BTN_WIDTH,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		addUserBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addUserBtn_30.setLayoutParams(addUserBtnLp);
		addUserBtn_30.setBackgroundColor(Color.TRANSPARENT);

		addUserBtn_30.setTag(userShowField_30.getTag());
		addUserBtn_30.setOnClickListener(choosePersonClickListener);

		// Registers the first target's field and model; dealDefaultUser above has already stored
		// its user ids.
		activityGuidsKeyAndEpointTextFieldValue.put(userShowField_30.getTag().toString(), userShowField_30);
		activityGuidsKeyAndTargetActivityInfoModelValue.put(userShowField_30.getTag().toString(), info);

		if (info.Is_TargetTransactor_Editable.equals("10")) {
			addUserBtn_30.setVisibility(View.VISIBLE);
		} else {
			addUserBtn_30.setVisibility(View.INVISIBLE);
		}
		userShowLayout.addView(userShowField_30);
		userShowLayout.addView(addUserBtn_30);

		rightLayout_30.addView(stepName_30);
		rightLayout_30.addView(rightDrawable);

		stepLayout_30.addView(rightLayout_30);
		stepLayout_30.addView(line);
		stepLayout_30.addView(userShowLayout);

		// 汇总
		layout.addView(stepNameLb);
		layout.addView(stepLayout_30);
		return layout;
	}

	/**
	 * Copies the target's default handlers into three parallel lists, shows them in the field,
	 * then stores the field's user-id string under the field's tag. An empty default list leaves
	 * the field with empty lists. Calling it again for the same tag replaces the stored value.
	 */
	private void dealDefaultUser(EpointEditTextView eetv, TargetActivityInfoModel info) {
		ArrayList<String> guidList = new ArrayList<String>();
		ArrayList<String> nameList = new ArrayList<String>();
		ArrayList<String> dpList = new ArrayList<String>();

		for (int i = 0; i < info.DefaultTransactorList.size(); i++) {
			TransactorModel tm = info.DefaultTransactorList.get(i);
			guidList.add(tm.UserGuid);
			nameList.add(tm.DisplayName);
			// Each default handler is labelled "默认处理人" in the department list.
			dpList.add("默认处理人");
		}

		eetv.setUsers(nameList, guidList, dpList);

		// The stored value comes from getUserIds() after setUsers, so it matches what the field
		// now shows; submit() sends it as the HandlePerson text.
		activityGuidsKeyAndUserGuidValue.put((String) eetv.getTag(), eetv.getUserIds());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// With needHandwrite "true" and writeSginType "1", the PDF is uploaded first, and submit()
		// runs only after refreshMain sees that task succeed. Every other case submits directly.
		if (getTvTopBarRight() == v) {
			//判断是否需要签章
			if(DBFrameUtil.getConfigValue("needHandwrite").equals("true")){
				if(getResources().getString(R.string.writeSginType).equals("1")){
					HashMap<String, Object> params = getTaskParams();
					// Path of the temporary PDF under the app's files directory, with the package
					// name filled in for %s.
					String pdfpath = "data/data/%s/files/wstemp.pdf";
					pdfpath = String.format(pdfpath, PhoneHelp.getPackageName(this));
					params.put("filepath",pdfpath);
					params.put("MessageItemGuid", MessageItemGuid);
					// 提交PDF
					new Task_UploadPDF(this, params, UpLoad_PDF_TaskID, true);
				}else{
					submit();
				}
			}else{
				submit();
			}
		} else if (importantViewLayout == v) {
			// The menu index maps to importantStr as which + 1: "一般" gives "1", "严重" gives "2" and
			// "紧急" gives "3". submit() sends it as SendSms_JJCD.
			final  String[] args ={"一般","严重","紧急"};
			// 获取紧急程度
			AlertUtil.showAlertMenu(getContext(), "紧急程度", args, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					important.setText(args[which]);
					importantStr=String.valueOf(which+1);
				}
			});
		} else if (personalBtn == v) {
			// 个人意见
			AlertUtil.showAlertMenu(getContext(), "个人意见模板", personStrings, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Picking a template replaces the opinion text rather than adding to it.
					inputEt.setText(personStrings[which]);
				}
			});
		} else if (commBtn == v) {
			// 公共意见
			AlertUtil.showAlertMenu(getContext(), "公共意见模板", commStrings, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					inputEt.setText(commStrings[which]);
				}
			});
		} else if (rightLayout_30 == v) {
			// The menu entries follow TargetActivityList order, so the chosen index which picks
			// the same list element.
			String[] activitys = new String[oim.TargetActivityList.size()];
			for (int i = 0; i < activitys.length; i++) {
				activitys[i] = oim.TargetActivityList.get(i).ActivityName;
			}
			AlertUtil.showAlertMenu(getContext(), "请选择分支活动", activitys, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The old tag must be removed from the three maps before setTag() replaces it;
					// otherwise the previous branch's GUID stays as a key next to the new one.
					TargetActivityInfoModel info = oim.TargetActivityList.get(which);

					// 清除原先存放的数据
					activityGuidsKeyAndEpointTextFieldValue.remove(userShowField_30.getTag());
					activityGuidsKeyAndTargetActivityInfoModelValue.remove(userShowField_30.getTag());
					activityGuidsKeyAndUserGuidValue.remove(userShowField_30.getTag());

					stepName_30.setText(info.ActivityName);
					// The new tag is the chosen branch's ActivityGuid; the add button gets the
					// same tag, so the picker updates this field under its new key.
					userShowField_30.setTag(info.ActivityGuid);

					addUserBtn_30.setTag(userShowField_30.getTag());
					// The new branch's default handlers are shown and stored under the new tag, so
					// submit() sends the chosen branch.
					dealDefaultUser(userShowField_30, info);

					// Only the field and the model are added here, because dealDefaultUser above
					// has already stored the user ids.
					activityGuidsKeyAndEpointTextFieldValue.put(userShowField_30.getTag().toString(), userShowField_30);
					activityGuidsKeyAndTargetActivityInfoModelValue.put(userShowField_30.getTag().toString(), info);
				}
			});
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// In this code only the user fields register this listener, so the cast below holds.
		Log.i("tracy", "onTouch" + event.getAction());
		// Returning false leaves the touch to the view's own handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			((EpointEditTextView) v).onTouchUp(v);
		}
		return false;
	}

	// 提交给后台数据的时候组拼xml
	private void submit() {
		// Builds the request XML in a fixed element order, checks the inputs partway through, then
		// starts the handle task with it as ParasXml. If a check fails, it shows a toast and
		// returns without starting any task.
		submitXml = new StringBuffer();
		// Of the values written below, only the opinion text goes through
		// StringHelp.filterXmlString; the others are appended as they are.
		submitXml.append("<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>");
		submitXml.append("<UserGuid>")
				.append(DBFrameUtil.getConfigValue("userguid"))
				.append("</UserGuid>");
		submitXml.append("<MessageItemGuid>").append(MessageItemGuid)
				.append("</MessageItemGuid>");
		submitXml.append("<OperationGuid>").append(oim.OperationGuid)
				.append("</OperationGuid>");
		submitXml.append("<Opinion>")
				.append(StringHelp.filterXmlString(inputEt.getText()
						.toString())).append("</Opinion>");
		// The SMS flag and the urgency code come straight from the switch and importantStr.
		submitXml.append("<SendSms>")
				.append(messageSw.isChecked() ? "1" : "0")
				.append("</SendSms>");
		submitXml.append("<SendSms_JJCD>").append(importantStr)
				.append("</SendSms_JJCD>");
		submitXml.append("<TargetActivityList>");// 存放节点
		
		// Targets are written only when both review flags are "0" and Is_ShowOperationPage is "10"
		// or empty; otherwise the TargetActivityList element is left empty.
		if (oim.IsSongPY.equals("0") && oim.PYNeedUsers.equals("0") && (oim.Is_ShowOperationPage.equals("10") || oim.Is_ShowOperationPage.equals(""))) {
			// Is_RequireOpinion "10" makes the opinion required, and text made only of whitespace
			// counts as empty.
			if (oim.Is_RequireOpinion.equals("10") && inputEt.getText().toString().trim().equals("")) {
				ToastUtil.toastLong(this,"必须填写意见！");
				return;
			}

			boolean hasUserFlag = true;
			// HashMap iteration has no fixed order, so the targets may appear in any order. Each
			// key becomes one TargetActivityInfo whose single HandlePerson holds the stored
			// user-id string. The loop stops at the first entry with a null value or an empty key,
			// and the method then returns with a toast.
			Iterator<String> keysets = activityGuidsKeyAndUserGuidValue.keySet().iterator();
			while (keysets.hasNext()) {
				String key = keysets.next();
				String users = activityGuidsKeyAndUserGuidValue.get(key);
				if (users == null || "".equals(key)) {
					hasUserFlag = false;
					break;
				}
				submitXml.append("<TargetActivityInfo>").append("<ActivityGuid>")
						.append(key).append("</ActivityGuid>");
				submitXml.append("<HandlePersonList>")
						.append("<HandlePerson>").append(users)
						.append("</HandlePerson>").append("</HandlePersonList>")
						.append("</TargetActivityInfo>");
			}
			if (!hasUserFlag) {
				ToastUtil.toastLong(this,"请选择处理人！");
				return;
			}
		}
		submitXml.append("</TargetActivityList>");
		
		// With IsSongPY and PYNeedUsers both "1", the strings stored under "piyue" and "yuedu" are
		// sent; these stay empty until the picker returns. Every other pair sends both elements
		// empty.
		if (oim.IsSongPY.equals("1") && oim.PYNeedUsers.equals("1")) {
			String ydUsers = activityGuidsKeyAndUserGuidValue.get("yuedu");
			String pyUsers = activityGuidsKeyAndUserGuidValue.get("piyue");
			submitXml.append("<PiBanUserGuidLst>").append(pyUsers)
					.append("</PiBanUserGuidLst>");
			submitXml.append("<YueDuUserGuidLst>").append(ydUsers)
					.append("</YueDuUserGuidLst>");
		} else if (oim.IsSongPY.equals("1") && oim.PYNeedUsers.equals("0")) {
			submitXml.append("<PiBanUserGuidLst>").append("")
					.append("</PiBanUserGuidLst>");
			submitXml.append("<YueDuUserGuidLst>").append("")
					.append("</YueDuUserGuidLst>");
		} else {
			submitXml.append("<PiBanUserGuidLst>").append("")
					.append("</PiBanUserGuidLst>");
			submitXml.append("<YueDuUserGuidLst>").append("")
					.append("</YueDuUserGuidLst>");
		}		
		// PDFContent carries Nodes, which is "" unless writeSginType is "2". PdfOrNodes is set
		// from the same resource: "nodes" for "2", "pdf" otherwise.
		submitXml.append("<PDFContent>").append(this.Nodes).append("</PDFContent>");
		String pdfornodes ="";
		if(getResources().getString(R.string.writeSginType).equals("2")){
			pdfornodes ="nodes";
		}else{
			pdfornodes ="pdf";
		}
		submitXml.append("<PdfOrNodes>").append(pdfornodes).append("</PdfOrNodes>");
		submitXml.append("</paras>");

		HashMap<String, Object> params = getTaskParams();
		params.put("ParasXml", submitXml.toString());
		// 提交意见
		new Task_Handle_DealWaitHandle(this, params, SUBMIT_TASKID, true);

	}

	/**
	 * 异步任务执行完毕后的回调
	 */
	@Override
	public void refreshMain(int taskID, Object taskResult) {
		// Every result is treated as a List; for the two opinion tasks, the template list sits at
		// index 2.
		super.refreshMain(taskID, taskResult);
		List<Object> list = (List<Object>) taskResult;
		if (taskID == GET_COMM_OPINION_TASKID) {
			// 公共意见获取
			List<OpinionInfoModel> temp = (List<OpinionInfoModel>) list.get(2);
			commStrings = new String[temp.size()];
			for (int i = 0; i < temp.size(); i++) {
				commStrings[i] = temp.get(i).OpinionText;
			}
			// The personal templates load only after the common ones arrive, so the two tasks run
			// one after the other.
			new Task_Opinion_GetUserOpinion(this, getTaskParams(), GET_USER_OPINION_TASKID, true);
		} else if (taskID == GET_USER_OPINION_TASKID) {
			// 个人意见获取
			List<OpinionInfoModel> temp = (List<OpinionInfoModel>) list.get(2);
			personStrings = new String[temp.size()];
			for (int i = 0; i < temp.size(); i++) {
				personStrings[i] = temp.get(i).OpinionText;
			}
		}else if(taskID == SUBMIT_TASKID){
			//提交意见
			if(checkTaskMsg(taskResult)){
				setResult(DEAL_SUCCESS);
				finish();
			}else{
				ToastUtil.toastLong(this, getTaskData(taskResult).toString());
			}
		}else if(taskID ==UpLoad_PDF_TaskID){
			//提交PDF
			if(checkTaskMsg(taskResult)){
				// A successful PDF upload leads straight into submit(); a failed upload never
				// submits.
				submit();
			}else{
				ToastUtil.toastLong(this, getTaskData(taskResult).toString());
			}
		}
	}

	/**
	 * Urgency code sent as SendSms_JJCD; initViews sets it to "1", and the urgency menu sets it to
	 * a value from "1" to "3".
	 */
	String importantStr;

	@Override
	public void onCheckUsers(String tag,
							 ArrayList<String> userGuidList,String guids,
							 ArrayList<String> userNameList,String names,ArrayList<String> userDpList) {
		// Picker callback: the tag locates the field, which then shows the returned names, and the
		// guids string replaces the stored user ids. For example, after picking for "piyue", that
		// string is what submit() sends in PiBanUserGuidLst when both review flags are "1".
		Log.i("tracy", "tag=" + tag + "guids=" + guids + "names=" + names);
		EpointEditTextView editTextView = activityGuidsKeyAndEpointTextFieldValue
				.get(tag);
		editTextView.setUsers(userNameList, userGuidList, userDpList);

		activityGuidsKeyAndUserGuidValue.put(tag, guids);
	}

}
