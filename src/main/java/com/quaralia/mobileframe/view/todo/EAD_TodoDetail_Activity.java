/*
 * Shows the detail of one to-do item and lets the user choose an operation that sends it to the
 * next step. onCreate finds the views and calls getDetail, whose task hands its XML reply to
 * refreshMain. That reply decides whether the form is a downloaded PDF, shown in a DJContentView
 * with handwriting tools, or a web page in fromWv. It also fills the attachment count, the
 * flow-step sections and operationList. The PDF download reports to doAfterDownloaded, which posts
 * to mhandler to build the PDF view; sending saves any ink into pdfPath first, and a DEAL_SUCCESS
 * result from the next-step screen closes this one too.
 */
package com.quaralia.mobileframe.view.todo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dianju.showpdf.DJContentView;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.net.EpointDownloadThread;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.todo.model.ActivityInfoModel;
import com.quaralia.androidmobile.v5.todo.model.FlowInfo;
import com.quaralia.androidmobile.v5.todo.model.MaterialInfo;
import com.quaralia.androidmobile.v5.todo.model.OperationInfoModel;
import com.quaralia.androidmobile.v5.todo.task.Task_Handle_GetWaitHandleDetail;
import com.quaralia.androidmobile.v5.todo.task.Task_Handle_GetWaitHandleDetail_Done;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.application.UIUtils;
import com.quaralia.mobileframe.view.attach.EAD_AttachDownload_Activity;
import com.quaralia.mobileframe.view.commonview.uitableview.SectionedAdapter;
import com.quaralia.mobileframe.view.commonview.uitableview.UITableView;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements EpointDownloadNofify to receive the PDF download result and OnSeekBarChangeListener
 * for the pen dialog; clicks from every view, including the top bar, go through the single onClick
 * override and are told apart by identity.
 */
public class EAD_TodoDetail_Activity extends EpointPhoneActivity5 implements EpointDownloadThread.EpointDownloadNofify, SeekBar.OnSeekBarChangeListener{

	WebView fromWv;
	
	String FileType;
	
	String MessageItemGuid;
	
	String ItemTitle;
	
	String TodoType;
	
	Dialog webviewDialg;
	
	/**
	 * Task id given to both detail tasks and matched by the switch in refreshMain.
	 */
	public final static int GET_TODO_DETAIL = 1;
	
	UITableView stepList;
	
	SectionedAdapter sectionAdapter;
	
	RelativeLayout rlAttachBlock;
	
	RelativeLayout rlOperationBlock;
	
	TextView tvAttachTips;
	
	TextView tvOperationTitle;
	
	private static final String TAG = "EAD_TodoDetail_Activity";

    LinearLayout PdfView;
	private FrameLayout PdfFrameLayout;
    // 保存PDF文件的路径
	private String pdfPath = "data/data/%s/files/wstemp.pdf";
	DJContentView contentView;
	 LinearLayout btn_back;
     LinearLayout btn_cat;
     LinearLayout btn_clean;
     LinearLayout btn_next;
     LinearLayout btn_pre;
     LinearLayout btn_set;
     LinearLayout btn_write;
    /**
     * Set by refreshMain; decides whether leaving the step list returns to the PDF frame or to the
     * web form.
     */
    Boolean IfShowPDF=true;
    /**
     * Built in onCreate on the main thread, so messages sent from doAfterDownloaded are handled
     * there; what 1 opens the PDF, any other value shows a failure toast.
     */
    Handler mhandler;
    View colorView;
    /**
     * Pen color components and width; they seed the dialog's seek bars and are updated live by
     * onProgressChanged, so they keep the last slider positions even if the dialog is closed
     * without confirming.
     */
    int r=255,g=0,b=0,s=8;
    /**
     * Mirrors contentView's zero-based current page after each next or previous tap.
     */
    int currentPdfindex=0;
    SeekBar sk_r,sk_g,sk_b,sk_s;
    
    @SuppressLint("HandlerLeak") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pdfPath=String.format(pdfPath, PhoneHelp.getPackageName(EAD_TodoDetail_Activity.this));
		// Deleting a wstemp.pdf left from an earlier screen keeps that old file from making
		// doAfterDownloaded report success.
		File f=new File(pdfPath);
		if(f.exists())
		{
			f.delete();
		}
		mhandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// contentView stays null until this branch finds the file and adds the view into
				// PdfView; the tool-button guard in onClick depends on that.
				if(msg.what==1)
				{
					File pdffile = new File(pdfPath);
					if(pdffile.exists())
					{
						contentView = new DJContentView(EAD_TodoDetail_Activity.this, pdfPath);
						PdfView.addView(contentView);
						Log.i("pagesize", contentView.getPageCount()+"");
					    contentView.setPenProp(6,250);
					}
				}else
				{
					ToastUtil.toastLong(EAD_TodoDetail_Activity.this, "PDF文件渲染失败!");
				}
			}
		};
		Log.i(TAG, "onCreate");
		addSubContentView(R.layout.ead_tododetail_activity);
		setTopbarTitle("待办详情");
		fromWv = (WebView) findViewById(R.id.ead_tododetail_form_wv);
		stepList = (UITableView) findViewById(R.id.ead_tododetail_step_listview);
        PdfView=(LinearLayout)findViewById(R.id.ead_tododetail_pdfcontent);
        PdfFrameLayout=(FrameLayout)findViewById(R.id.ead_tododetail_fragment);
        btn_back = (LinearLayout) findViewById(R.id.sxqp_back);
		btn_cat = (LinearLayout) findViewById(R.id.sxqp_cat);
		btn_clean = (LinearLayout) findViewById(R.id.sxqp_clean);
		btn_next = (LinearLayout) findViewById(R.id.sxqp_next);
		btn_pre = (LinearLayout) findViewById(R.id.sxqp_pre);
		btn_set = (LinearLayout) findViewById(R.id.sxqp_set);
		btn_write = (LinearLayout) findViewById(R.id.sxqp_write);
		// All seven tool buttons share this activity as listener; onClick matches each by
		// reference.
		btn_back.setOnClickListener(this);
		btn_cat.setOnClickListener(this);
        btn_clean.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_pre.setOnClickListener(this);
        btn_set.setOnClickListener(this);
        btn_write.setOnClickListener(this);
		
		setWebViewSetting();
		rlAttachBlock=(RelativeLayout)findViewById(R.id.rlAttachBlock);
		// Hidden until refreshMain finds at least one material.
		rlAttachBlock.setVisibility(View.GONE);
		rlAttachBlock.setOnClickListener(this);
		
		rlOperationBlock=(RelativeLayout)findViewById(R.id.rlOperationBlock);
		tvAttachTips=(TextView)findViewById(R.id.tvAttachTips);
		tvOperationTitle=(TextView)findViewById(R.id.tvOperationTitle);
		// The label names the view a tap will switch to, so "步骤" means a form is on screen now.
		tvOperationTitle.setText("步骤");
		rlOperationBlock.setOnClickListener(this);
		
		FileType = getIntent().getStringExtra("FileType");
		MessageItemGuid = getIntent().getStringExtra("MessageItemGuid");
		ItemTitle = getIntent().getStringExtra("ItemTitle");
		TodoType = getIntent().getStringExtra("TodoType");
		String CanHanle=getIntent().getStringExtra("CanHanle");
		// The send button appears only for items of type 待办 whose CanHanle extra is "1"; otherwise
		// the top-right view is left as the base class set it.
		if ("待办".equals(TodoType) && "1".equals(CanHanle)) {
			getTvTopBarRight().setText("送下一步");
			getTvTopBarRight().setVisibility(View.VISIBLE);
			getTvTopBarRight().setOnClickListener(this);
		}
		
		
		// Section headers are TextViews tagged "title"; a convertView with that tag is reused with
		// the new caption, any other one is replaced by a freshly inflated header.
		sectionAdapter = new SectionedAdapter(this) {
			@Override
			protected View getHeaderView(String caption, int index,
					View convertView, ViewGroup parent) {
				View result = convertView;
				if (result == null || !convertView.getTag().equals("title")) {
					result = (TextView) getLayoutInflater().inflate(
							R.layout.ead_common_uitableview_title_header, null);
					result.setTag("title");
					((TextView) result).setText(caption);

				} else {
					if (result != null
							&& convertView.getTag().equals("title")) {
						((TextView) result).setText(caption);
					}
				}
				return result;
			}
		};

		stepList.setAdapter(sectionAdapter);
		
		// getDetail runs last so every view the reply fills has already been found.
		getDetail();
	}

	
	@SuppressWarnings("deprecation")
	private void setWebViewSetting() {
		WebSettings settings = fromWv.getSettings();
		DisplayMetrics metrics = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        // Only 120, 160 and 240 dpi get an explicit default zoom; other densities keep the
        // WebView's own setting.
        if (mDensity == 120) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == 160) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == 240) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        // 页面加载时显示加载框,加载完成后关闭
        fromWv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i("tracy", "onPageStarted");
                // The loading dialog is made once and reused, so every page start shows the same
                // dialog and onPageFinished dismisses it.
                if (webviewDialg == null) {
                    webviewDialg = UIUtils.createLoadingDialog(EAD_TodoDetail_Activity.this, "表单加截中...");
                }
                webviewDialg.show();
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("tracy", "onPageFinished");
                if (webviewDialg != null) {
                    webviewDialg.dismiss();
                }
            }
        });
	}

	/**
	 * 获取详细信息
	 */
	private void getDetail() {
		HashMap<String, Object> params = getTaskParams();
		params.put("MessageItemGuid", MessageItemGuid);
		// 待办 items use the pending-detail task, all other types the done-detail task; both carry
		// GET_TODO_DETAIL, the id refreshMain switches on.
		if ("待办".equals(TodoType)) {
			new Task_Handle_GetWaitHandleDetail(EAD_TodoDetail_Activity.this,
					params, GET_TODO_DETAIL, true);
		} else {
			new Task_Handle_GetWaitHandleDetail_Done(
					EAD_TodoDetail_Activity.this, params, GET_TODO_DETAIL, true);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (getTvTopBarRight() == v) { // 点击送办(下一步)
			// Menu labels follow operationList order, so the index picked in the menu selects the
			// matching OperationInfoModel.
			final String[] opts = new String[operationList.size()];
			for (int i = 0; i < opts.length; i++) {
				opts[i] = operationList.get(i).OperationName;
			}
			// With exactly one operation no menu is shown; a list of one goes straight to the next
			// step with operationList.get(0).
			if (opts.length == 1) {
				// Saving first writes any handwriting into pdfPath before the next screen opens.
				SavePDF();
				OperationInfoModel oim = operationList.get(0);
				Intent intent = new Intent(EAD_TodoDetail_Activity.this,
						EAD_TodoNextStep_Activity.class);
				// Nodes is sent only when the writeSginType string resource is "2"; without a PDF
				// view an empty string is sent so the extra is still present.
				if(getResources().getString(R.string.writeSginType).equals("2"))
				{
					if(contentView!=null)
					{
						intent.putExtra("Nodes", contentView.getNodes());
					}else
					{
						intent.putExtra("Nodes","");
					}
				}
				intent.putExtra("OperationInfoModel", oim);
				intent.putExtra("ActivityInfoModel", activityInfoModel);
				intent.putExtra("MessageItemGuid", MessageItemGuid);
				// Request code 1; onActivityResult reacts to the result code only.
				startActivityForResult(intent, 1);
			} else {
				
				AlertUtil.showAlertMenu(EAD_TodoDetail_Activity.this,
						"请选择操作步骤", opts, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									OperationInfoModel oim = operationList
											.get(which);
									SavePDF();
									Intent intent = new Intent(
											EAD_TodoDetail_Activity.this,
											EAD_TodoNextStep_Activity.class);
									if(getResources().getString(R.string.writeSginType).equals("2"))
									{
										if(contentView!=null)
										{
											intent.putExtra("Nodes", contentView.getNodes());
										}else
										{
											intent.putExtra("Nodes","");
										}
									}
									intent.putExtra("OperationInfoModel", oim);
									intent.putExtra("ActivityInfoModel",
											activityInfoModel);
									intent.putExtra("MessageItemGuid",
											MessageItemGuid);
									startActivityForResult(intent, 1);
								}
							});
		
			}

		// 点击"附件"
		}else if(v==rlAttachBlock )
		{
		
				List<Map<String, Object>> fileList = new ArrayList<Map<String, Object>>();
				for (MaterialInfo w : attachDataArray) {
					Map<String, Object> fileMap = new HashMap<String, Object>();
					fileMap.put("FileName", w.MaterialInstanceName);
					fileMap.put("FolderGuid", MessageItemGuid);
					fileMap.put("FileUrl",
							ApplicationUtils.getRealDownloadUrl(w.DownLoadUrl));
					fileMap.put("isBigFile", w.isBigFile);
					fileMap.put("FromTitle", ItemTitle);
					fileMap.put("FromType","待办");
					fileList.add(fileMap);
				}
				Intent intent = new Intent(EAD_TodoDetail_Activity.this,
						EAD_AttachDownload_Activity.class);
				intent.putExtra("FileList", (Serializable) fileList);
				startActivity(intent);
		
		// 在表单和步骤中切换
		}else if(v==rlOperationBlock)
		{
			// Showing steps hides both form views; leaving steps restores whichever form IfShowPDF
			// names.
			if("步骤".equals(tvOperationTitle.getText()))
			{
				tvOperationTitle.setText("表单");
				stepList.setVisibility(View.VISIBLE);
				PdfFrameLayout.setVisibility(View.GONE);
				fromWv.setVisibility(View.GONE);
			}else
			{
				tvOperationTitle.setText("步骤");
				stepList.setVisibility(View.GONE);
				if(IfShowPDF)
				{
					PdfFrameLayout.setVisibility(View.VISIBLE);
					fromWv.setVisibility(View.GONE);
				}else
				{
					fromWv.setVisibility(View.VISIBLE);
					PdfFrameLayout.setVisibility(View.GONE);
				}
			}
		}else if (contentView == null && v.getParent() == btn_write.getParent()) {
			// The PDF tool buttons do nothing while the PDF is still downloading or failed to open.
		}else 		if (v == btn_write) {
			// 手写模式
			contentView.setCurrAction(4);
			RefreshBtns(v);
		} else if (v == btn_clean) {
			RefreshBtns(v);
			// 擦除模式
			contentView.setCurrAction(3);
		} else if (v == btn_cat) {
			RefreshBtns(v);
			// 浏览模式
			contentView.setCurrAction(0);
		} else if (v == btn_next) {
			// Pages are zero-based here: with 5 pages, index 4 is last and shows the toast, while
			// index 3 moves on to 4.
			currentPdfindex=contentView.getCurrPage();
			if(currentPdfindex==(contentView.getPageCount()-1))
			{
				ToastUtil.toastShort(this, "已是最后一页");
			}else
			{
				contentView.changePage(1);
				currentPdfindex++;
			}
		} else if (v == btn_pre) {
			currentPdfindex=contentView.getCurrPage();
			// Index 0 is the first page, so previous stops there with a toast.
			if(currentPdfindex==0)
			{
				ToastUtil.toastShort(this, "已是第一页");
			}else
			{
				contentView.changePage(-1);
				currentPdfindex--;
			}
		} else if (v == btn_set) {
			SetPenDialog();
		} else if (v == btn_back) {
			// Passing null clears all three mode highlights before undoAll runs.
			RefreshBtns(null);
			contentView.undoAll(false);
		} else if(v == getIvTopBarBack()) {
			System.gc();
			if (contentView != null) {
				contentView.disposeResource();
			}
			finish();
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.gc();
			if (contentView != null) {
				contentView.disposeResource();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}       
	 /**
	  * Paints the three mode buttons black, then repaints the one passed in with the theme color;
	  * any other view or null leaves all three black.
	  */
	 public void RefreshBtns(View v)
    {
 	  btn_cat.setBackgroundColor(Color.BLACK);
 	  btn_write.setBackgroundColor(Color.BLACK);
 	  btn_clean.setBackgroundColor(Color.BLACK);
 	  if(v==btn_write)
 	  {
 		  btn_write.setBackgroundColor(getResources().getColor(R.color.themecolor));
 	  }else if(v==btn_cat)
 	  {
 		  btn_cat.setBackgroundColor(getResources().getColor(R.color.themecolor));
 	  }else if(v==btn_clean)
 	  {
 		  btn_clean.setBackgroundColor(getResources().getColor(R.color.themecolor));
 	  }
 	  
    }
    public void SavePDF()
    {
    	// Writes the annotated PDF only when needHandwrite is "true" and a PDF view exists;
    	// saveFile's return code is only logged.
    	if((DBFrameUtil.getConfigValue("needHandwrite").equals("true"))&&(contentView!=null))
    	{
    		int i=contentView.saveFile(pdfPath);
        	Log.i("savefile", i+"");
    	}
    }
    
    public void SetPenDialog()
    {
    	// The seek bars are inflated fresh on each call and set from r, g, b and s, so the dialog
    	// opens at the last values; this activity listens to all four.
    	AlertDialog.Builder customDia=new AlertDialog.Builder(this);
    	View viewDia=LayoutInflater.from(this).inflate(R.layout.ead_tododetail_setpendialog, null);
    	sk_r=(SeekBar)viewDia.findViewById(R.id.sk_r);
        sk_b=(SeekBar)viewDia.findViewById(R.id.sk_b);
        sk_g=(SeekBar)viewDia.findViewById(R.id.sk_g);
        sk_s=(SeekBar)viewDia.findViewById(R.id.sk_s);
        sk_b.setProgress(b);
        sk_g.setProgress(g);
        sk_r.setProgress(r);
        sk_s.setProgress(s);
        colorView=viewDia.findViewById(R.id.colorView);
        colorView.setBackgroundColor(Color.rgb(r, g, b));
        sk_b.setOnSeekBarChangeListener(this);
        sk_g.setOnSeekBarChangeListener(this);
        sk_s.setOnSeekBarChangeListener(this);
        sk_r.setOnSeekBarChangeListener(this);
    	customDia.setTitle("设置画笔");
    	customDia.setView(viewDia);
    	// Only confirming passes the width s and a color built from the three components to
    	// contentView; until then the changes reach just the preview and the fields.
    	customDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				contentView.setPenProp(s, Color.rgb(b, g, r));
				Log.i("rgb", r+":"+g+":"+b+":"+s);
			}
		});
    	customDia.create().show();
    }
    
    
    
    // 待办流程信息列表
	ArrayList<FlowInfo> flowInfoDataArray;
	// 代办材料
	ArrayList<MaterialInfo> attachDataArray;

	// 操作列表(送办)
	ArrayList<OperationInfoModel> operationList;
	// 活动信息
	ActivityInfoModel activityInfoModel;

	OperationInfoModel oim;

	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		// The task result is a list whose third element holds the reply XML; every attribute below
		// is read from that string.
		List<String> result = (List<String>) obj;
		String bs = result.get(2);
		Log.i("bs", bs);
		switch (taskId) {
		case GET_TODO_DETAIL:
			String CanPDFSign=StringHelp.getXMLAtt(bs, "CanPDFSign");
			// PDF mode needs both CanPDFSign "1" from the server and the local needHandwrite
			// config "true"; any other combination loads FormShowUrl in fromWv instead.
			if(CanPDFSign.equals("1"))
			{
			String iswrite=DBFrameUtil.getConfigValue("needHandwrite");
			if(iswrite.equals("true"))
			{
				IfShowPDF=true;
				String  pdfdownloadurl=StringHelp.getXMLAtt(bs, "PDFDownloadUrl");
				String downurl="";
				// The base is the configured web service URL with its last path segment dropped:
				// "a/b/svc" splits into a, b and svc, the loop keeps "a/b/", and PDFDownloadUrl is
				// appended.
				String[] ss=DBFrameUtil.getConfigValue("Epoint_MobileOAWebService_URL").split("/");
				for(int i=0;i<ss.length-1;i++)
				{
					downurl=downurl+ss[i]+"/";
				}
				downurl=downurl+pdfdownloadurl;
				Log.i("pdfdownloadurl",downurl);
				// The download runs on its own thread into pdfPath, and doAfterDownloaded receives
				// the resulting path.
				new EpointDownloadThread(this,downurl,pdfPath,this).start();
				fromWv.setVisibility(View.GONE);
				PdfFrameLayout.setVisibility(View.VISIBLE);
			}else
			{
				IfShowPDF=false;
			String formUrl = StringHelp.getXMLAtt(bs, "FormShowUrl");
			Log.i("formurl", formUrl);
			fromWv.loadUrl(formUrl);
			}
			}else
				{
					IfShowPDF=false;
					String formUrl = StringHelp.getXMLAtt(bs, "FormShowUrl");
					Log.i("formurl", formUrl);
					fromWv.loadUrl(formUrl);
				}
			// set材料列表信息
			String MaterialInfoXml = StringHelp.getXMLAttOut(bs,
					"MaterialList");
			attachDataArray = (ArrayList<MaterialInfo>) XMLUtil
					.DomAnalysisCommon(MaterialInfoXml, MaterialInfo.class);
			// The attachment block and its count badge appear only when at least one material
			// parsed; three materials show "3".
			if(attachDataArray.size()>0)
			{
			    rlAttachBlock.setVisibility(View.VISIBLE);
			    tvAttachTips.setVisibility(View.VISIBLE);
			    tvAttachTips.setText(attachDataArray.size()+"");
			}
			String FlowInfoXml = StringHelp.getXMLAttOut(bs, "FlowInfoLst");
			flowInfoDataArray = (ArrayList<FlowInfo>) XMLUtil
					.DomAnalysisCommon(FlowInfoXml, FlowInfo.class);
			// Each flow entry becomes its own section, titled with its activity name, holding a
			// one-row StepAdapter keyed by the StepAdapter constants.
			for(int i=0;i<flowInfoDataArray.size();i++)
			{   
				FlowInfo info=flowInfoDataArray.get(i);
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put(StepAdapter.SDSJ, info.ReceiveDateTime);
				map.put(StepAdapter.CLSJ, info.HandleDateTime);
				map.put(StepAdapter.BLR, info.HandleUserName);
				map.put(StepAdapter.CZR, info.TransactorName);
				map.put(StepAdapter.CLYJ, info.Opinion);
				ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
				list.add(map);
				StepAdapter adapter=new StepAdapter(list);
				sectionAdapter.addSection(info.ActivityName, adapter, R.layout.ead_tododetail_flow_adapter);
			}
			// set操作列表信息
			String xmlAttOut = StringHelp.getXMLAttOut(bs, "OperationList");
			// A parse failure is only printed, leaving operationList as it was.
			try {
				operationList = (ArrayList<OperationInfoModel>) Task_Handle_GetWaitHandleDetail
						.getOperationInfoModelList(xmlAttOut);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// set活动信息Model
			activityInfoModel = new ActivityInfoModel();
			activityInfoModel.ActivityGuid = StringHelp
					.getXMLAtt(bs, "ActivityGuid");
			activityInfoModel.ActivityName = StringHelp.getXMLAtt(bs,
					"ActivityName");
			activityInfoModel.ActivityDispName = StringHelp.getXMLAtt(bs,
					"ActivityDispName");
			activityInfoModel.SplitType = StringHelp.getXMLAtt(bs, "SplitType");
			activityInfoModel.ApplicationConfig = StringHelp.getXMLAtt(bs,
					"ApplicationConfig");
			activityInfoModel.Note = StringHelp.getXMLAtt(bs, "Note");
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only DEAL_SUCCESS is acted on: the result is passed up to this screen's caller, the PDF
		// view is released and this screen closes; other results keep it open.
		if (resultCode == EAD_TodoNextStep_Activity.DEAL_SUCCESS) {
			setResult(EAD_TodoNextStep_Activity.DEAL_SUCCESS);
			System.gc();
			if (contentView != null) {
				contentView.disposeResource();
			}
			finish();
		}

	}
	@Override
	public void doAfterDownloaded(String path) {
		Log.i("PATH", path);
		File pdffile = new File(path);
		if(pdffile.exists())
		{
		    mhandler.sendEmptyMessage(1);
		}else
		{
			mhandler.sendEmptyMessage(2);
		}
	}
	@Override
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
		// Any slider change rereads all four bars, so the fields always match the dialog, and
		// repaints the preview.
		r=sk_r.getProgress();
		g=sk_g.getProgress();
		b=sk_b.getProgress();
		s=sk_s.getProgress();
		colorView.setBackgroundColor(Color.rgb(r, g,b));
	}
	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		
	}
	
	
	/**
	 * Caches the five text views of one flow row; it is stored as that row view's tag.
	 */
	class ViewHolder
	{
		TextView tvSdsj;
		
		TextView tvClsj;
		
		TextView tvBlr;
		
		TextView tvCzr;
		
		TextView tvClyj;
		
	}
	
	/**
	 * Adapter for one flow step's rows; each row map holds the received time, handled time,
	 * handler name, transactor name and opinion under SDSJ, CLSJ, BLR, CZR and CLYJ, as filled in
	 * refreshMain.
	 */
	class StepAdapter extends BaseAdapter
	{

		ArrayList<HashMap<String, Object>> data;
		
		public final static String SDSJ="SDSJ";
		public final static String CLSJ="CLSJ";
		public final static String BLR="BLR";
		public final static String CZR="CZR";
		public final static String CLYJ="CLYJ";
		
		public StepAdapter(ArrayList<HashMap<String, Object>> list)
		{
			data=list;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View contentview, ViewGroup parent) {
			ViewHolder mholder;
			// The holder is built on the first bind of a row view and reused after that; the row
			// view is the one passed in and is never inflated here.
			if(contentview.getTag()==null)
			{
				mholder=new ViewHolder();
				mholder.tvSdsj=(TextView)contentview.findViewById(R.id.ead_tododetail_flow_adapter_sdsj);
				mholder.tvClsj=(TextView)contentview.findViewById(R.id.ead_tododetail_flow_adapter_clsj);
				mholder.tvBlr=(TextView)contentview.findViewById(R.id.ead_tododetail_flow_adapter_blr);
				mholder.tvCzr=(TextView)contentview.findViewById(R.id.ead_tododetail_flow_adapter_czr);
				mholder.tvClyj=(TextView)contentview.findViewById(R.id.ead_tododetail_flow_adapter_blyj);
				contentview.setTag(mholder);
			}else
			{
				mholder=(ViewHolder)contentview.getTag();
			}
			
			HashMap<String, Object> map=data.get(position);
			// Each value goes through toString, so every key must map to a non-null value.
			mholder.tvSdsj.setText(map.get(SDSJ).toString());
			mholder.tvClsj.setText(map.get(CLSJ).toString());
			mholder.tvBlr.setText(map.get(BLR).toString());
			mholder.tvCzr.setText(map.get(CZR).toString());
			mholder.tvClyj.setText(map.get(CLYJ).toString());
			return contentview;
		}
		
	}
}
