/*
 * Static helpers that report MQTT activity and relay messages. sendLogBroadcast timestamps a
 * message, sends it as a broadcast limited to this app's package, writes it to the storage log and
 * logs it to logcat. The other methods use it to report connection state, arriving messages and
 * publish failures. Arriving messages go on to EAD_Main_Service.dealMOAPush, and each publish runs
 * on its own new thread.
 */
package com.quaralia.mobileframe.mqtt;

import android.content.Intent;
import android.util.Log;

import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.core.io.LogUtils;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.service.EAD_Main_Service;

import java.util.Date;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * MQTT测试业务类
 *
 */
public class SMP_MQTTTest_Bizlogic {
	public static int receiveMessageCount = 0;

	/**
	 * 负责发送当前的mqtt连接日志到MQTTConnectionTest_Activity进行显示
	 * 
	 * @param message
	 */
	public static void sendLogBroadcast(String message) {
		// The timestamp goes into the broadcast and the logcat line, while the storage log
		// receives the bare message.
		String logMessage = "[" + DateUtil.convertDate(new Date(), "HH:mm:ss") + "]"
				+ message;
		Intent logIntent = new Intent();
		logIntent.setAction("SMP_MQTTConnectionTest_Activity_LOG_Receiver");
		// Setting the package restricts delivery to receivers inside this app.
		logIntent.setPackage(ApplicationUtils.getAppContext().getPackageName());
		logIntent.putExtra("logMessage", logMessage);
		ApplicationUtils.getAppContext().sendBroadcast(logIntent);

		LogUtils.Log2Storage(message);

		Log.i("SMP_MQTT", logMessage);
	}

	/**
	 * 显示当前的连接状态
	 * */
	public static void getConnectionStatus() {

		if (EpointMqttClient.getInstance().isConnected()) {
			sendLogBroadcast("状态：已经连接..");
		} else {
			sendLogBroadcast("状态：没有连接..");
		}
	}

	public static void dealMessage(String message) {
		sendLogBroadcast("消息到达：" + message);
		EAD_Main_Service.dealMOAPush(ApplicationUtils.getAppContext(), message);
	}

	/**
	 * 推送消息
	 */
	public static void publicMessage(final String topic, final String message) {
		new Thread(new Runnable() {
			public void run() {
				// Locks the same client object that connection threads lock, so a publish never
				// overlaps a connect attempt. When the client is not connected, the message is
				// dropped without any report.
				synchronized (EpointMqttClient.getInstance()) {
					if (EpointMqttClient.getInstance().isConnected()) {
						try {
							EpointMqttClient.getInstance().publish(topic,
									new MqttMessage(message.getBytes()));

						} catch (MqttException e) {
							sendLogBroadcast("<font color=blue>消息发送失败...</font>");
							e.printStackTrace();
						}
					}

				}

			}
		}).start();

	}

}
