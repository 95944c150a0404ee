/*
 * Android service that keeps the MQTT connection running. Each start command records the context,
 * sets isStarted and launches a connection thread, and START_STICKY asks the system to recreate
 * the service after it is killed. The retry paths in EpointMqttClient and SMP_MQTT_CallBack read
 * isStarted, so clearing it in onDestroy stops reconnecting before the client is destroyed.
 */
package com.quaralia.mobileframe.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

public class SMP_MQTT_Service extends Service {

	private PowerManager.WakeLock wakeLock;

	public static boolean isStarted = false;
	public static Context con = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		con = this;
		isStarted = true;
		SMP_MQTTTest_Bizlogic
				.sendLogBroadcast("MQTTService:onStartCommand");
		// Every start command launches another thread; extra threads exit without reconnecting
		// because each one checks isConnected under the client lock.
		new SMP_MqttConnection_Thread().start();
		return START_STICKY;
	}

	/**
	 * 获取唤醒锁，保持CPU运行
	 */
	private void acquireWakeLock() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE,
				getPackageName() + "/"
						+ getClass().getName());
		wakeLock.acquire();
	}

	/**
	 * 开启服务
	 */
	public static void startMqttService(Context con) {
		Intent intent = new Intent(con, SMP_MQTT_Service.class);
		con.startService(intent);
	}

	/**
	 * 停止服务
	 */
	public static void stopMqttService(Context con) {
		Intent intent = new Intent(con, SMP_MQTT_Service.class);
		con.stopService(intent);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared before destory, so a connection loss caused by the disconnect does not schedule
		// a reconnect.
		isStarted=false;
		SMP_MQTTTest_Bizlogic
				.sendLogBroadcast("MQTTService:onDestroy");	
		EpointMqttClient.getInstance().destory();
	}
}
