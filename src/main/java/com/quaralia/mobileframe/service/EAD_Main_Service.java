/*
 * Runs an MQTT push client as a background Android service that connects to a broker, subscribes
 * to one topic and turns each incoming XML payload into a system notification. onStartCommand
 * starts a retry thread that calls startMqttClientInit every 20 seconds until the client is
 * connected or the service is destroyed, and connectionLost starts another such thread. Two
 * receivers registered in onCreate let other code stop the service or ask for a single connection
 * attempt on a new thread. The destroyed flag and the recycleThreads group are shared with the
 * retry threads, and onDestroy sets the flag and interrupts the group before closing the client.
 */
package com.quaralia.mobileframe.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.io.LogUtils;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.res.ResUtils;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.tools.MDUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.view.mail.EAD_MailDetail_PhoneActivity;
import com.quaralia.mobileframe.view.todo.EAD_TodoList_Activity;
import com.quaralia.mobileframe.wmh.view.main.WMH_MainXinYiDetail_Activity;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.Arrays;

public class EAD_Main_Service extends Service implements MqttCallback{
	private MqttClient mqttClient;// 客户端声明
	/**
	 * topics and qos are passed together to subscribe and are matched by index, so both arrays
	 * must keep the same length.
	 */
	private String[] topics = new String[]{"EpointAllClientTopic"};
	private int[] qos = new int[]{1};
	/**
	 * Assigned the current instance in onCreate so static callers can reach the running service.
	 */
	public static EAD_Main_Service mqttService;
	private PowerManager.WakeLock wakeLock; 
	private static final String tag="======MQTT服务";
	/**
	 * Every retry thread is created in this group, so one interrupt in onDestroy wakes all
	 * sleeping retry loops at once.
	 */
	private final ThreadGroup recycleThreads = new ThreadGroup("mqttRecycle");// 重连线程，服务销毁时中断
	/**
	 * volatile because onDestroy writes it on the main thread while retry threads read it in their
	 * loop condition.
	 */
	private volatile boolean destroyed = false;
	/**
	 * Static and incremented after each notify, so every notification gets a new ID and does not
	 * replace an earlier one.
	 */
	private static int MessageID=0;
	/**
	 * sendMqttLostBroadcast compares Throwable.toString() for exact equality with these entries,
	 * so each must match the library's text character for character.
	 */
	public static String[] MqttLostErrs=new String[]{
		"已断开连接 (32109) - java.io.EOFException",
	};
	
	public BroadcastReceiver stopMqttServiceReceiver =new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {stopSelf();}};
	public BroadcastReceiver startMqttInitReceiver =new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {threadDeclare();}};
        
	@Override  
	public void onCreate() {  
		super.onCreate();  
		logTaglocal("onCreate");
		mqttService=this;
		//声明广播接收服务
		IntentFilter stopMqttServiceReceiverfilter = new IntentFilter();
		stopMqttServiceReceiverfilter.addAction(ApplicationUtils.getStopMqttServiceReceiver());
		registerReceiver(stopMqttServiceReceiver, stopMqttServiceReceiverfilter);
		IntentFilter startMqttInitReceiverfilter = new IntentFilter();
		startMqttInitReceiverfilter.addAction(ApplicationUtils.getStartMqttInitReceiverName());
		registerReceiver(startMqttInitReceiver, startMqttInitReceiverfilter);
	}  
	@Override  
	public int onStartCommand(Intent intent, int flags, int startId) {
		logTaglocal("onStartCommand");
		// When the push type is "0" the service stops itself and no retry thread is started.
		if (DBFrameUtil.getConfigValue("AndroidPushType").equals("0")) {stopSelf();return super.onStartCommand(intent, flags, startId);}
		// Each start command launches another retry thread; because startMqttClientInit is
		// synchronized and returns once connected, extra threads do not build a second connected
		// client.
		threadDeclareRecycle();
		return super.onStartCommand(intent, flags, startId);  
	}  
  
	@Override  
	public void onDestroy() {  
		super.onDestroy();  
		logTaglocal("onDestroy");
		destroyed = true;
		// destroyed is set first, so a loop woken by this interrupt, or one between iterations,
		// sees the flag and exits.
		recycleThreads.interrupt();
		stopMqttClient();
		unregisterReceiver(stopMqttServiceReceiver); 
		unregisterReceiver(startMqttInitReceiver); 
	}  

	@Override  
	public IBinder onBind(Intent intent) {
		return null;  
	}
	
	//在新线程中初始化一次连接
	private void threadDeclare(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				startMqttClientInit();
			}
		}).start();
	}
	//在新线程中循环重连，直到连接成功或服务销毁
	private void threadDeclareRecycle(){
		new Thread(recycleThreads, new Runnable(){
			@Override
			public void run() {
				// After a failed attempt mqttClient is non-null but not connected, so the loop
				// sleeps 20 s and tries again; it ends as soon as a connection succeeds.
				while(!destroyed && ((mqttClient==null) || (!mqttClient.isConnected()))){
					startMqttClientInit();
					try {
						Thread.sleep(20000);//每20s尝试重连一次
					} catch (InterruptedException e) {
						return;//服务已销毁
					}
				}
			}
		}).start();
	}
	//启动推送服务
	public synchronized void startMqttClientInit() {
		// Any value other than "1" stops the whole service, not just this attempt.
		if(DBFrameUtil.getConfigValue("messageNotification").equals("1")==false){stopSelf();return;}//如果关闭了推的功能也直接return
		if(mqttClient!=null && mqttClient.isConnected())return;//已经连接的情况下直接return。
		try{
			//连结ID
			String localclientid=DBFrameUtil.getConfigValue("loginid").toLowerCase();
			try{
				localclientid+="/"+MDUtil.authPassword(PhoneHelp.getDeviceId(this)).substring(0, 5);//手机特征码
			}catch(Exception e){e.printStackTrace();}
			logTaglocal("连接身份为"+localclientid);
			MemoryPersistence persistence = new MemoryPersistence();
			String MQIP=DBFrameUtil.getConfigValue("messagePushMQTTServerIp");
			// The client from a failed attempt is closed before being replaced, so repeated
			// retries do not pile up open clients.
			if(mqttClient!=null)mqttClient.close();//关闭上一次未连上的客户端
			//实例化mqtt客户端    参数：服务器地址，客户端ID
			mqttClient = new MqttClient(MQIP, localclientid, persistence);
			//设置回调函数  
			mqttClient.setCallback(this);
			//连接MQTT服务器  
			mqttClient.connect();
			//进行订阅  
			mqttClient.subscribe(topics, qos);
			logTaglocal("MQTTClient连接成功！");
		}catch(Exception e){
			e.printStackTrace();log2local(e,"startMqttClientInit:");
		}  
	}

	/**
	 * Disconnects only when connected but always closes; a failure is printed and ignored, and the
	 * log line is written either way.
	 */
	private void stopMqttClient() {
		if (mqttClient != null) {
			try {
				if (mqttClient.isConnected())
					mqttClient.disconnect();
				mqttClient.close();
			} catch (MqttException e) {
				e.printStackTrace();
			}  
			logTaglocal("mqttclient主动断开");
		}
	}

	private void acquireWakeLock() {  
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);  
        // A partial wake lock keeps the CPU running; its tag is the package name and class name
        // joined by "/".
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getPackageName() + "/" + getClass().getName());  
        wakeLock.acquire();  
    }

	private void log2local(Throwable  e,String tag){
		// The tag is written directly in front of the message, with no separator.
		String log=e.getMessage();
		LogUtils.Log2Storage(tag+log);
	}
	private void logTaglocal(String log){
		Log.i(tag, log);
		LogUtils.Log2Storage(tag+":"+log);
	}
	public static void startMqttService(Context con){
		Intent intent = new Intent(con,EAD_Main_Service.class);  
        con.startService(intent);
	}
	

	@Override
	public void connectionLost(Throwable arg0) {
		String log=IOHelp.throwException2String(arg0);
		// With push notifications switched off, nothing is logged, no broadcast is sent and no
		// reconnect is started.
		if(DBFrameUtil.getConfigValue("messageNotification").equals("1")==false){
			return;
		}//如果关闭了推的功能也直接return
		LogUtils.Log2Storage("connectionLost："+log);
		sendMqttLostBroadcast(this, arg0);
		threadDeclareRecycle();
	}
	//服务器断开了连接（MqttLostErrs），广播给当前界面弹出提示
	public static void sendMqttLostBroadcast(Context context, Throwable e) {
		// Only exact matches produce a broadcast; other connection errors are never shown to the
		// user.
		if (Arrays.asList(MqttLostErrs).contains(e.toString())) {
			Intent intent = new Intent(ApplicationUtils.getMqttLostBroadcastReceiverName());
			intent.putExtra("msg", e.toString());
			// Limits delivery to receivers in this app's own package.
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken arg0) {
		
	}


	@Override
	public void messageArrived(String arg0, MqttMessage arg1) throws Exception {
		dealMOAPush(this,arg1.toString());
	}
	/**
	 * Reads Type, Content, MessageGuid and InfoUrl from the XML. Type "1" opens the to-do list,
	 * "2" or "3" open the mail detail with MessageGuid, and any other or missing type becomes "4",
	 * using Content as the title and opening the detail page with InfoUrl.
	 */
	public static void dealMOAPush(Context context,String messageString){
		if( messageString!=null && DBFrameUtil.getConfigValue("messageNotification").equals("1")==true){
			String type=StringHelp.getXMLInFilterCData(messageString, "Type");
			String Content=StringHelp.getXMLInFilterCData(messageString, "Content");
			String MessageGuid=StringHelp.getXMLInFilterCData(messageString, "MessageGuid");
			String InfoUrl=StringHelp.getXMLInFilterCData(messageString, "InfoUrl");
			
			Intent intent=new Intent();
			// A unique action per message keeps Intents unequal, so PendingIntent.getActivity with
			// the shared request code 3 creates a new PendingIntent instead of reusing an earlier
			// one with old extras.
			intent.setAction(""+System.currentTimeMillis());
			String ticker="";
			
			if("1".equals(type)){
				ticker="您收到新的待办事宜";
				intent.setClass(context, EAD_TodoList_Activity.class);
				
			}else if("2".equals(type)){
				ticker="您收到新的邮件";
			}else if("3".equals(type)){
				ticker="您收到新的邮件反馈";
			}else {type="4";
				ticker=Content;
				intent.setClass(context, WMH_MainXinYiDetail_Activity.class);
				intent.putExtra("url", InfoUrl);
				intent.putExtra("viewtitle", "消息推送");
			}
			
			if("2".equals(type) || "3".equals(type)){
				intent.setClass(context, EAD_MailDetail_PhoneActivity.class);
				intent.putExtra("MailGuid", MessageGuid);
			}
			
			if(!"".equals(type)){
				notifyMessage(context,ticker,ticker,Content,intent);
			}
		}
	}
	   
	public static void notifyMessage(Context con,String title,String ticker,String messsage,Intent intent){
		String ns = Context.NOTIFICATION_SERVICE;  
		NotificationManager mNotificationManager = (NotificationManager) con.getSystemService(ns);  
		   
		PendingIntent pendingIntent = PendingIntent.getActivity(con, 3, intent, 0);  
		NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(con);
		notificationCompat.setAutoCancel(true)  
						.setContentTitle(title)
						.setContentIntent(pendingIntent)  
						.setContentText(messsage)
						.setTicker(ticker)
						.setWhen(System.currentTimeMillis())  
						.setSmallIcon(ResUtils.getInstance().getDrawableInt("ic_launcher"));
		
		Notification notification = notificationCompat.build();  
		String soundEnable=DBFrameUtil.getConfigValue("messageNotificationVoice");//声音提示设置 1表示开启
		String shakeEnable=DBFrameUtil.getConfigValue("messageNotificationShake");//震动提示设置 1表示开启
		// Both flags "1" give DEFAULT_ALL, one gives only that default, and neither leaves
		// defaults unset, so the notification is silent.
		boolean enableSound=soundEnable.equals("1") ? true : false;
		boolean enableVibrate=shakeEnable.equals("1") ? true : false;
		if(enableSound && enableVibrate){notification.defaults = Notification.DEFAULT_ALL;}
		else if(enableSound){notification.defaults = Notification.DEFAULT_SOUND;}
		else if(enableVibrate){notification.defaults = Notification.DEFAULT_VIBRATE;}	

		// This assignment replaces every flag the builder set, leaving only auto-cancel.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(MessageID, notification);
		MessageID++;
	}
	
	//自定义的提示音资源
	public Uri getRawSound() {  
		return Uri.parse("android.resource://" + ApplicationUtils.getAppContext().getPackageName() + "/2131034112");  
	}  

}
