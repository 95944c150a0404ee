/*
 * Makes one connection attempt. It takes the shared client, locks on it so that only one thread
 * connects at a time, and calls initClient only when the client is not already connected. The call
 * subscribes to topic EpointWideMessage with QoS 1 and a 20-second keep-alive.
 */
package com.quaralia.mobileframe.mqtt;

public class SMP_MqttConnection_Thread extends Thread{

	@Override
	public void run() {			
		SMP_MQTTTest_Bizlogic
		.sendLogBroadcast("一个线程尝试开启连接...");
		// 主题
		String TOPIC = "EpointWideMessage";
		// 保持连接周期
		String KEEPALIVETIME = "20";
		EpointMqttClient mqttClient = EpointMqttClient.getInstance();
		// 独立线程，多线程资源竞争问题，进行同步连接操作
		synchronized (mqttClient) {
			if (mqttClient.isConnected()) {
				SMP_MQTTTest_Bizlogic
						.sendLogBroadcast("客户端已经是连接状态，多线程重连退出...");
			} else {
				// 重新建立连接
				mqttClient.initClient(
						Integer.parseInt(KEEPALIVETIME),
						new String[] { TOPIC }, new int[] { 1 });
			}

		}
	}

}
