/*
 * Paho callback installed by initClient that turns client events into log broadcasts and follow-up
 * actions. A lost connection is logged, reported through EAD_Main_Service and, only while
 * SMP_MQTT_Service is started, followed by a new connection thread. Delivery completions are only
 * logged, and arriving messages are passed to SMP_MQTTTest_Bizlogic.dealMessage.
 */
package com.quaralia.mobileframe.mqtt;

import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.io.LogUtils;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.service.EAD_Main_Service;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class SMP_MQTT_CallBack implements MqttCallback {
	
	
	/**
	 * 当前客户端和服务器端连接断开时触发
	 * */
	@Override
	public void connectionLost(final Throwable e) {
		LogUtils.Log2Storage(IOHelp.throwException2String(e));
		SMP_MQTTTest_Bizlogic.sendLogBroadcast("连接丢失...");
		SMP_MQTTTest_Bizlogic.sendLogBroadcast(e.getMessage());
		EAD_Main_Service.sendMqttLostBroadcast(ApplicationUtils.getAppContext(), e);
		
		//服务处于正常开启状态，才重连接
		if(SMP_MQTT_Service.isStarted)
		{
			SMP_MQTTTest_Bizlogic.sendLogBroadcast("<connectionLost>正在重新连接...");
			new SMP_MqttConnection_Thread().start();
		}
		
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		SMP_MQTTTest_Bizlogic.sendLogBroadcast("消息发送成功...");
	}

	@Override
	public void messageArrived(String topic, final MqttMessage message)
			throws Exception {
		// Only the payload, converted with toString, is passed on; the topic is not.
		SMP_MQTTTest_Bizlogic.dealMessage(message.toString());

	}

}
