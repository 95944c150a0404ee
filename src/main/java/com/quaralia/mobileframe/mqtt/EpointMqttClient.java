/*
 * Wraps the Paho MqttClient as a lazily created, process-wide single instance and drives its
 * connect, subscribe and teardown. getInstance builds the client once, using the lower-cased
 * device id as the client id, the configured server address or a built-in default, and in-memory
 * persistence. initClient connects and subscribes on the shared instance. On any failure, while
 * the service flag is set, it waits three seconds and starts a new connection thread, which calls
 * initClient again. destory disconnects and closes the client and clears the instance, so the next
 * getInstance creates a new client.
 */
package com.quaralia.mobileframe.mqtt;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.io.LogUtils;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 强类型的MqttClient
 */
public class EpointMqttClient extends MqttClient {
	/**
	 * volatile ensures that a thread seeing a non-null reference in the unlocked check also sees a
	 * fully constructed client.
	 */
	private static volatile EpointMqttClient instance = null;

	private EpointMqttClient(String serverURI, String clientId,
			MqttClientPersistence persistence) throws MqttException {
		super(serverURI, clientId, persistence);
	}

	/**
	 * 单例模式
	 * 
	 * @return 客户端实例，创建失败时为null
	 */
	public static EpointMqttClient getInstance() {
		// The unlocked check avoids locking once the client exists, and the second check under the
		// class lock stops two threads from each creating a client.
		if (instance == null) {
			synchronized (EpointMqttClient.class) {
				if (instance != null)
					return instance;// 其他线程已创建
				try {
					String clientId = PhoneHelp.getDeviceId(
							ApplicationUtils.getAppContext()).toLowerCase();// 使用全小写客户端名称

					// An empty configured value falls back to the built-in default broker URI; a
					// non-empty value is read from configuration a second time.
					String HOSTURI = DBFrameUtil.getConfigValue("messagePushMQTTServerIp").equals("") ? "tcp://203.0.113.10:1883" : DBFrameUtil.getConfigValue("messagePushMQTTServerIp");

					MemoryPersistence persistence = new MemoryPersistence();
					instance = new EpointMqttClient(HOSTURI, clientId,
							persistence);
				} catch (MqttException e) {
					e.printStackTrace();
				}

			}
		}
		return instance;
	}

	/**
	 * 连接服务器并订阅主题，失败时在服务开启状态下重新连接
	 */
	public void initClient(int KEEPALIVETIME, String[] topics, int[] qos) {
		try {
			// 发送广播，通知测试Activity
			SMP_MQTTTest_Bizlogic.sendLogBroadcast("正在连接...<br/>ClientID:"
					+ instance.getClientId() + "<br/>HostUri:"
					+ instance.getServerURI() + "<br/>KeepAliveTime:"
					+ KEEPALIVETIME);
			// The callback is installed before connect so that messages arriving right after
			// subscribe are already handled.
			MqttConnectOptions connectionOption = new MqttConnectOptions();
			connectionOption.setKeepAliveInterval(KEEPALIVETIME);// 模拟长连接的心跳周期
			connectionOption.setConnectionTimeout(10);// 设置连接超时时间
			// Together with the fixed, device-derived client id, this lets the broker recognise
			// the same session across reconnects.
			connectionOption.setCleanSession(false);// 保留Session
			instance.setCallback(new SMP_MQTT_CallBack());
			instance.connect(connectionOption);
			instance.subscribe(topics, qos);
			// 发送广播，通知测试Activity
			SMP_MQTTTest_Bizlogic
					.sendLogBroadcast("<font color=red>连接成功...</font>");
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.Log2Storage(IOHelp.throwException2String(e));
			SMP_MQTTTest_Bizlogic.sendLogBroadcast("连接失败...");
			SMP_MQTTTest_Bizlogic.sendLogBroadcast(e.getMessage());

			//服务处于正常开启状态，才重连接
			if (SMP_MQTT_Service.isStarted) {

				SMP_MQTTTest_Bizlogic.sendLogBroadcast("<initClient>正在重新连接...");
				// The retry runs on the thread that failed: it sleeps for three seconds and then
				// starts a new connection thread. While the service stays started, repeated
				// failures therefore cycle about every three seconds.
				try {
					//间隔一定时间后重新开启线程连接
					Thread.sleep(1000*3);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				new SMP_MqttConnection_Thread().start();
			}

		}

	}

	/**
	 * 安全销毁
	 */
	public void destory() {
		try {
			// Disconnect is attempted only when connected, but close is always attempted, and a
			// close failure is swallowed so the reference is still cleared.
			if (instance.isConnected()) {
				SMP_MQTTTest_Bizlogic.sendLogBroadcast("MqttClient准备断开连接...");
				instance.disconnect();
			}
			SMP_MQTTTest_Bizlogic.sendLogBroadcast("MqttClient准备关闭...");
			try {
				instance.close();
			} catch (MqttException e) {
				e.printStackTrace();// 连接中的客户端无法关闭，仍置空以便下次重新创建
			}

			SMP_MQTTTest_Bizlogic.sendLogBroadcast("MqttClient设置为空...");
			// With the reference cleared, the next getInstance builds a fresh client from the
			// current configuration.
			instance = null;
			SMP_MQTTTest_Bizlogic.sendLogBroadcast("MqttClient销毁完成...");
		} catch (MqttException e) {
			e.printStackTrace();
			SMP_MQTTTest_Bizlogic.sendLogBroadcast("MqttClient销毁失败...");
		}
	}
}
