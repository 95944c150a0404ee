/*
 * Base activity that gives screens a shared frame: a top bar with title, back button, right button
 * and optional segment buttons, above a content FrameLayout that subclasses fill through
 * addSubContentView. onCreate inflates the layout, looks up the bar views, takes the title from
 * the "viewtitle" extra and registers two receivers, one that finishes the activity on the
 * app-close broadcast and one that opens the MQTT status alert screen when a lost connection is
 * reported. Subclasses override empty hooks such as searchAction, segAction, topbar_backAction and
 * refreshMain. registerSearchBar and registTopSeg look up views in the inflated layout, so they
 * must run after onCreate. checkTaskMsg and getTaskData read a three-element result list of flag,
 * message and data.
 */
package com.quaralia.mobileframe.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.view.mqconnect.EAD_MqttStatusAlert_Activity;
import com.quaralia.mobileframe.view.personchoose.PersonChooseCallBack;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.HashMap;
import java.util.List;

public class EpointPhoneActivity5 extends Activity implements View.OnClickListener,EpointActivityBase5{
	
	private FrameLayout flContent;
	private LayoutInflater inflater;
	private TextView tvTopBarTitle;
	private ImageButton ivTopBarBack;
	private ImageButton ivTopBarRight;
	private TextView tvTopBarRight;
	private RelativeLayout llTopBar;
	public int screenwidth;
	public int screenheight;
	private FrameLayout flTopMiddle;
	private Button btseg1;
	private Button btseg2;
	private Button btseg3;
	public BroadcastReceiver closeAppBroadcastReceiver =new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {if(intent.getAction().equals(ApplicationUtils.getCloseAppBroadcastReceiverName()))finish();}
    };
    public BroadcastReceiver mqttLostBroadcastReceiver =new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        	// Forwards the "msg" extra; "type" falls back to 0 when the sender, such as
        	// sendMqttLostBroadcast, does not set it.
        	if(intent.getAction().equals(ApplicationUtils.getMqttLostBroadcastReceiverName())){
	        	Intent ite=new Intent(getContext(),EAD_MqttStatusAlert_Activity.class);
	        	ite.putExtra("msg", intent.getStringExtra("msg"));
	        	ite.putExtra("type", intent.getIntExtra("type", 0));
	        	startActivity(ite);
        	}
        }
    };
    /**
     * Static, so a value set by one screen is seen by every instance until it is overwritten.
     */
    public static PersonChooseCallBack chooseCallBack;
    public static String chooseTag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置为竖屏
		// requestWindowFeature must run before setContentView, or Android throws once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置 无标题栏
		setContentView(R.layout.ead_main_activity);
		inflater = LayoutInflater.from(this);
		flContent = (FrameLayout) findViewById(R.id.flContent);
		tvTopBarTitle = (TextView) findViewById(R.id.tvTopBarTitle);
		ivTopBarRight = (ImageButton) findViewById(R.id.ivTopBarRight);
		
		ivTopBarBack = (ImageButton) findViewById(R.id.ivTopBarBack);
		// On non-phone devices the back button shows a delete image instead.
		if(!ApplicationUtils.isPhone())ivTopBarBack.setImageResource(R.drawable.img_topbar_delete);
		ivTopBarBack.setOnClickListener(this);
		tvTopBarRight = (TextView) findViewById(R.id.tvTopBarRight);
		llTopBar = (RelativeLayout) findViewById(R.id.llTopBar);
		flTopMiddle=(FrameLayout) findViewById(R.id.flMiddle);
	    
	    // 默认标题
		String defaultTitle=getIntent().getStringExtra("viewtitle");
		setTopbarTitle(defaultTitle);
		registAppCloseReceiver();
		registMqttLostReceiver();
		// Screen size in pixels is read once here and exposed to subclasses as public fields.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenwidth = dm.widthPixels;
		screenheight = dm.heightPixels;
	}  
	
	private void registAppCloseReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ApplicationUtils.getCloseAppBroadcastReceiverName());
		registerReceiver(closeAppBroadcastReceiver, filter);
	}
	private void registMqttLostReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ApplicationUtils.getMqttLostBroadcastReceiverName());
		registerReceiver(mqttLostBroadcastReceiver, filter);
	}
	public void topBarHide(){
		llTopBar.setVisibility(View.GONE);
	}
	public void setBackground(int resid){
		flContent.setBackgroundResource(resid);
	}
	//设置标题
	public void setTopbarTitle(String title) {
		tvTopBarTitle.setText(title);
	}
	/**
	 * 添加一个具体的view
	 * @param layoutContent
	 */
	public void addSubContentView(View layoutContent){
		// Each added view fills the container; later views are stacked on top of earlier ones in
		// the FrameLayout.
		flContent.addView(layoutContent,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	}
	/**
	 * 设置Layout
	 * @param layoutContent
	 */
	public void addSubContentView(int layoutContent){
		// Inflated with a null parent, so the XML root's layout params are dropped and replaced by
		// the fill-parent params of the other overload.
		View contentView = inflater.inflate(layoutContent, null);
		addSubContentView(contentView);
	}
	//主体内容主题
	public void setAppTheme(int type) {
		llTopBar.setBackgroundResource(R.color.daoqilan);
		// mutate() gives this drawable its own state, so the white tint does not change other
		// users of the same drawable resource.
		ivTopBarBack.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		ivTopBarRight.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		tvTopBarTitle.setTextColor(getResources().getColor(R.color.white));
		tvTopBarRight.setTextColor(getResources().getColor(R.color.white));
	}
	
	//按钮操作
	public void onClick(View v) {
		// A segment click highlights that button, clears the other two and calls segAction with a
		// zero-based index; before registTopSeg the btseg fields are null, so only the back button
		// can match.
		if(v==ivTopBarBack){topbar_backAction();}
		else if(v==btseg1){btseg1.setBackgroundResource(R.drawable.img_top_seg_bg3);btseg2.setBackgroundResource(R.color.transparent);btseg3.setBackgroundResource(R.color.transparent);segAction(0);}
		else if(v==btseg2){btseg2.setBackgroundResource(R.drawable.img_top_seg_bg3);btseg1.setBackgroundResource(R.color.transparent);btseg3.setBackgroundResource(R.color.transparent);segAction(1);}
		else if(v==btseg3){btseg3.setBackgroundResource(R.drawable.img_top_seg_bg3);btseg1.setBackgroundResource(R.color.transparent);btseg2.setBackgroundResource(R.color.transparent);segAction(2);}
	}
	
	//事件
	public void topbar_backAction(){finish();}
	
	public TextView getTvTopBarTitle() {
		return tvTopBarTitle;
	}
	public TextView getTvTopBarRight() {
		return tvTopBarRight;
	}

	public ImageButton getIvTopBarRight() {
		return ivTopBarRight;
	}

	public ImageButton getIvTopBarBack() {
		return ivTopBarBack;
	}

	public RelativeLayout getLlTopBar() {
		return llTopBar;

	}

	public FrameLayout getFlTopMiddle() {
		return flTopMiddle;
	}
	//初始化数据
	public void refreshMain(int taskId, Object obj) {}
	
	//获取当前的界面类
	public Context getContext(){return this;} 
	
	/**
	 * 获取页面传输数据
	 */

	public HashMap<String, Object> getTaskParams() {return ApplicationUtils.getPassMap(this);}
	/**
	 * 校验返回信息，返回true为正常，false为异常
	 * @param obj
	 * @return
	 */
	public boolean checkTaskMsg(Object obj) {
		// obj must be a List whose element 0 is a String flag and element 1 a message; flag "0" is
		// failure, toasting the message when it is non-empty, and any other flag is success, e.g.
		// {"1","",data} returns true with no toast.
		boolean result=false;
		@SuppressWarnings("unchecked")
		List<Object> list=(List<Object>) obj;
		//{"0","系统繁忙，请稍候再试！",""}
		String flag=(String) list.get(0);
		String msg=list.get(1).toString();
		if(flag.equals("0")){
		// 失败
			if (msg.length()>0)
				ToastUtil.toastShort(getContext(), msg);
		} else {
		// 成功
			result=true;
		}
		return result;
	}
	/**
	 * Returns element 2, the data part of the same result list, with no check of the flag.
	 */
	public Object getTaskData(Object obj) {return((List<Object>) obj).get(2);}
	
	/***
	 * 搜索框的设置
	 */
	public void registerSearchBar(){
		final EditText etKeyword=(EditText) findViewById(R.id.etKeyWord);
		// Makes the keyboard's action key a search key, so the listener receives
		// IME_ACTION_SEARCH.
		etKeyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		etKeyword.setInputType(InputType.TYPE_CLASS_TEXT);
		final Button btSearch=(Button) findViewById(R.id.btSearch);
		etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
		        switch (actionId) {
			        case EditorInfo.IME_ACTION_SEARCH:
			        	doSearch(etKeyword,btSearch);
			            break;
			        default:
			            break;
		        }
				// Returning false leaves the editor action unconsumed, so the system may still run
				// its default handling.
				return false;
			}
		});
		  
		etKeyword.setOnFocusChangeListener(new View.OnFocusChangeListener(){
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	        	// The search button is shown only while the keyword field has focus.
	        	if(hasFocus){btSearch.setVisibility(View.VISIBLE);}else{btSearch.setVisibility(View.GONE);}
	        }
		});
		btSearch.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View view) {doSearch(etKeyword,btSearch);}
		});
	}
	
	/***
	 * 处理手机返回按键事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
			// Both the hardware back key and the top-bar back button go through topbar_backAction,
			// so one override changes both; super.onKeyDown is never called for any key.
			case KeyEvent.KEYCODE_BACK: {
				topbar_backAction();
				break;
			}
		}
		return false;
	  
	}
	
	/***
	 * 销毁时注销广播接收器
	 */
	protected void onDestroy() {
		super.onDestroy(); 
		System.out.println(this.getClass().getName()+"被销毁");
		// Pairs with the registrations in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(closeAppBroadcastReceiver);
		unregisterReceiver(mqttLostBroadcastReceiver);
	};
	
	/***
	 * 搜索 按钮处理事件
	 */
	private void doSearch(EditText etKeyword,Button btSearch){
		// The raw text is passed to searchAction first, then the soft keyboard is hidden.
		searchAction(etKeyword.getText().toString());
		hideKeyBoard(etKeyword);//退出软键盘
	}
	
	/***
	 * 隐藏软键盘
	 */
	public void hideKeyBoard(EditText et){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	public void searchAction(String keyWord){}
	public void segAction(int index){}
	
	/***
	 * top bar 分段功能
	 * @param segtitles 分段标题，2段或3段
	 * @return void
	 */
	public void registTopSeg(String[] segtitles){
		// The segment layout is added to flMiddle and the title is hidden. segtitles needs at
		// least two entries, and the third button is shown only when a third title is given.
		final View view = LayoutInflater.from(this).inflate(R.layout.ead_topbar_middlebutton_layout,null);
		getFlTopMiddle().addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		getFlTopMiddle().setVisibility(View.VISIBLE);
		getTvTopBarTitle().setVisibility(View.GONE);
		btseg1=(Button) findViewById(R.id.btSeg1);
		btseg2=(Button) findViewById(R.id.btSeg2);
		btseg3=(Button) findViewById(R.id.btSeg3);
		btseg1.setOnClickListener(this);
		btseg2.setOnClickListener(this);
		btseg3.setOnClickListener(this);
		btseg1.setText(segtitles[0]);
		btseg2.setText(segtitles[1]);
		if(segtitles.length>2){btseg3.setText(segtitles[2]);btseg3.setVisibility(View.VISIBLE);}
	}
   
}
