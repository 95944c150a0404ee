/*
 * Exercises push delivery against a real MQTT broker on the local machine. Helpers publish MOAPush
 * XML with a throwaway paho client and inspect the notifications, broadcasts, log lines and live
 * threads that the services leave behind. The tests cover a push that becomes a notification
 * opening its page, a restart after a stalled connect, and the main service's all-clients topic
 * and stop broadcast. They also cover one connection despite simultaneous starts, how message type
 * and settings shape a notification, and which lost connections raise an alert. Each service is
 * destroyed in a finally block so its connection threads end with the test.
 */
package com.quaralia.mobileframe.mqtt;

import static com.quaralia.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.service.EAD_Main_Service;
import com.quaralia.mobileframe.view.mqconnect.EAD_MqttStatusAlert_Activity;
import com.quaralia.mobileframe.view.mail.EAD_MailDetail_PhoneActivity;
import com.quaralia.mobileframe.view.todo.EAD_TodoList_Activity;
import com.quaralia.mobileframe.wmh.view.main.WMH_MainXinYiDetail_Activity;
import com.quaralia.mobileframe.wmh.view.user.WMH_Login_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.internal.MessageCatalog;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.EOFException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * A broker must be listening here; every publish and most service starts connect to it.
	 */
	static final String BROKER = "tcp://127.0.0.1:1883";

	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// as WMH_Init_Activity leaves them on first start
		DBFrameUtil.setConfigValue("messageNotification", "1");
		DBFrameUtil.setConfigValue("messageNotificationVoice", "1");
		DBFrameUtil.setConfigValue("messageNotificationShake", "1");
		DBFrameUtil.setConfigValue("messagePushMQTTServerIp", BROKER);
	}

	static void publish(String topic, String xml) throws Exception {
		// A fresh client id for each call, because a broker drops an existing session when another
		// client connects with the same id; MemoryPersistence keeps paho from writing state files.
		MqttClient c = new MqttClient(BROKER, "pushtest-" + System.nanoTime(), new MemoryPersistence());
		c.connect();
		// MqttMessage defaults to QoS 1 and not retained, so the broker only delivers it to
		// clients already subscribed.
		c.publish(topic, new MqttMessage(xml.getBytes("UTF-8")));
		c.disconnect();
		c.close();
	}

	static String push(String type, String content, String guid, String url) {
		// Content sits in CDATA so text with markup characters survives; Type selects the kind of
		// notification the services build.
		return "<MOAPush><Type>" + type + "</Type><Content><![CDATA[" + content + "]]></Content><MessageGuid>" + guid
				+ "</MessageGuid><InfoUrl>" + url + "</InfoUrl></MOAPush>";
	}

	/**
	 * Matches the content text exactly and returns the first match, or null.
	 */
	Notification find(String text) {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		for (Notification n : all)
			if (text.equals(shadowOf(n).getContentText().toString()))
				return n;
		return null;
	}

	boolean subscribed() {
		try {
			// String.valueOf turns a missing logMessage extra into "null" instead of throwing.
			for (Intent i : shadowOf(app).getBroadcastIntents())
				if (String.valueOf(i.getStringExtra("logMessage")).contains("连接成功"))
					return true;
		} catch (ConcurrentModificationException stillConnecting) {
			// the connection thread broadcasts its log while this reads; look again on the next turn
		}
		return false;
	}

	static int logged(String msg) {
		int n = 0;
		// Counts exact matches only, so callers can assert how many times a line was logged.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("======MQTT服务"))
			if (msg.equals(l.msg))
				n++;
		return n;
	}

	static boolean running(String method) {
		// Scans every live thread's stack for a frame in EAD_Main_Service or one of its nested
		// classes (hence startsWith) whose method name matches the regex; ".*" matches any method.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement f : stack)
				if (f.getClassName().startsWith(EAD_Main_Service.class.getName()) && f.getMethodName().matches(method))
					return true;
		return false;
	}

	Intent sent(String action) {
		// Iterates over a copy because connection threads may broadcast while the list is read.
		for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents()))
			if (action.equals(i.getAction()))
				return i;
		return null;
	}

	@Test
	public void aPublishedPushBecomesANotificationThatOpensItsPage() throws Exception {
		// startCommand(0, 1) passes no flags and start id 1.
		ServiceController<SMP_MQTT_Service> sc = Robolectric.buildService(SMP_MQTT_Service.class).create().startCommand(0, 1);
		try {
			// Publishing must wait for the subscription, otherwise the broker drops the
			// non-retained message before the service listens.
			waitFor(this::subscribed);
			assertEquals(BROKER, EpointMqttClient.getInstance().getServerURI());
			// nanoTime makes the text unique, so find cannot match a notification from an earlier
			// message.
			String content = "供水检修通知 " + System.nanoTime();
			String url = "http://www.city-portal.example/msg/m001.html";
			// Type 4 with an InfoUrl asks for a notification that opens that page.
			publish("EpointWideMessage", push("4", content, "", url));
			waitFor(() -> find(content) != null);
			// the log of the message stays inside the app
			assertEquals(app.getPackageName(), sent("SMP_MQTTConnectionTest_Activity_LOG_Receiver").getPackage());
			Notification n = find(content);
			assertEquals(content, shadowOf(n).getContentTitle().toString());
			assertEquals(R.drawable.ic_launcher, n.icon);
			// DEFAULT_ALL follows from both the sound and vibration switches being on in setUp.
			assertEquals(Notification.DEFAULT_ALL, n.defaults);
			// getSavedIntent reads the Intent wrapped in the notification's PendingIntent.
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(WMH_MainXinYiDetail_Activity.class.getName(), tap.getComponent().getClassName());
			assertEquals(url, tap.getStringExtra("url"));
			assertEquals("消息推送", tap.getStringExtra("viewtitle"));
			// Launching the page with that Intent must leave its WebView loading exactly the
			// pushed URL.
			WMH_MainXinYiDetail_Activity page = Robolectric.buildActivity(WMH_MainXinYiDetail_Activity.class, tap).setup().get();
			assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wvWebInfo)).getLastLoadedUrl());
		} finally {
			sc.destroy();
		}
	}

	@Test
	public void aServiceStoppedWhileItConnectsLetsTheNextStartConnectToTheBrokerSetSince() throws Exception {
		// Port 0 lets the system pick a free port; the socket accepts the TCP connection but never
		// speaks MQTT, so the client stays stuck in connect.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The timeout makes accept fail instead of hanging the test if the client never
			// connects.
			silent.setSoTimeout(15000);
			DBFrameUtil.setConfigValue("messagePushMQTTServerIp", "tcp://127.0.0.1:" + silent.getLocalPort());
			ServiceController<SMP_MQTT_Service> sc = Robolectric.buildService(SMP_MQTT_Service.class).create().startCommand(0, 1);
			Socket held = silent.accept();// the client waits here for an answer that never comes
			try {
				// Destroying while the connect is stuck and then changing the broker checks that
				// the next start builds its client from the new address.
				sc.destroy();
				DBFrameUtil.setConfigValue("messagePushMQTTServerIp", BROKER);
				sc = Robolectric.buildService(SMP_MQTT_Service.class).create().startCommand(0, 1);
				waitFor(() -> EpointMqttClient.getInstance().isConnected());
				assertEquals(BROKER, EpointMqttClient.getInstance().getServerURI());
			} finally {
				sc.destroy();
				// The held socket is closed last so the first connect stays stuck until the new
				// client has been checked.
				held.close();
			}
		}
	}

	@Test
	public void mainServiceListensOnTheAllClientsTopicUntilTheStopBroadcast() throws Exception {
		DBFrameUtil.setConfigValue("loginid", "zhangsan");
		ServiceController<EAD_Main_Service> sc = Robolectric.buildService(EAD_Main_Service.class).create().startCommand(0, 1);
		try {
			// Waiting on the log line makes sure the subscription exists before publishing.
			waitFor(() -> logged("MQTTClient连接成功！") > 0);
			String content = "全员通知 " + System.nanoTime();
			publish("EpointAllClientTopic", push("4", content, "", "http://www.city-portal.example/msg/m002.html"));
			waitFor(() -> find(content) != null);
			// The stop broadcast must make the service call stopSelf, which isStoppedBySelf
			// observes.
			app.sendBroadcast(new Intent(ApplicationUtils.getStopMqttServiceReceiver()));
			waitFor(() -> shadowOf(sc.get()).isStoppedBySelf());
		} finally {
			sc.destroy();
		}
	}

	@Test
	public void startsAndTheInitBroadcastAtOnceMakeOneConnectionAndTheRetryLoopEndsWithTheService() throws Exception {
		DBFrameUtil.setConfigValue("loginid", "lisi");
		// Two start commands and the init broadcast arrive together, yet only one connection may
		// be made.
		ServiceController<EAD_Main_Service> sc = Robolectric.buildService(EAD_Main_Service.class).create()
				.startCommand(0, 1).startCommand(0, 2);
		app.sendBroadcast(new Intent(ApplicationUtils.getStartMqttInitReceiverName()));
		try {
			// Waits for the first success and for no thread to be inside startMqttClientInit.
			waitFor(() -> logged("MQTTClient连接成功！") > 0 && !running("startMqttClientInit"));
			// Half a second lets a late duplicate connect log its success before the count is
			// checked.
			Thread.sleep(500);
			assertEquals(1, logged("MQTTClient连接成功！"));
		} finally {
			sc.destroy();
		}
		// with pushes switched off the service stops itself; its retry loop ends when it is destroyed
		DBFrameUtil.setConfigValue("messageNotification", "0");
		ServiceController<EAD_Main_Service> off = Robolectric.buildService(EAD_Main_Service.class).create().startCommand(0, 1);
		waitFor(() -> shadowOf(off.get()).isStoppedBySelf());
		off.destroy();
		// No thread may still be running any EAD_Main_Service method once the service is
		// destroyed.
		waitFor(() -> !running(".*"));
	}

	@Test
	public void typesOpenTodoOrMailAndTheNotificationKeysDecideSoundAndVibration() {
		EAD_Main_Service.dealMOAPush(app, push("1", "t1", "", ""));
		Notification n = find("t1");
		assertEquals("您收到新的待办事宜", shadowOf(n).getContentTitle().toString());
		assertEquals(EAD_TodoList_Activity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Vibration off leaves sound only, hence DEFAULT_SOUND below.
		DBFrameUtil.setConfigValue("messageNotificationShake", "0");
		// Type 2 opens the mail detail with MessageGuid passed on as MailGuid.
		EAD_Main_Service.dealMOAPush(app, push("2", "t2", "mail-1", ""));
		n = find("t2");
		assertEquals("您收到新的邮件", shadowOf(n).getContentTitle().toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(EAD_MailDetail_PhoneActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("mail-1", tap.getStringExtra("MailGuid"));
		assertEquals(Notification.DEFAULT_SOUND, n.defaults);

		// With sound also off, no defaults remain and the value is 0.
		DBFrameUtil.setConfigValue("messageNotificationVoice", "0");
		// Type 3 gets the mail feedback title.
		EAD_Main_Service.dealMOAPush(app, push("3", "t3", "mail-2", ""));
		n = find("t3");
		assertEquals("您收到新的邮件反馈", shadowOf(n).getContentTitle().toString());
		assertEquals(0, n.defaults);

		// With the master switch off, no notification is posted at all.
		DBFrameUtil.setConfigValue("messageNotification", "0");
		EAD_Main_Service.dealMOAPush(app, push("4", "t4", "", "http://x/"));
		assertEquals(null, find("t4"));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void aConnectionTheBrokerDropsOpensTheMqttLostAlertOnTheOpenScreenAndOtherLossesDoNot() throws Exception {
		// paho keeps the message catalogue of the locale it first ran in; let it read zh_CN's
		Field catalog = MessageCatalog.class.getDeclaredField("INSTANCE");
		// Clearing the cached instance makes paho load its message catalogue again, now for zh_CN.
		catalog.setAccessible(true);
		catalog.set(null, null);
		MqttException dropped = new MqttException(MqttException.REASON_CODE_CONNECTION_LOST, new EOFException());
		// The service recognises a dropped connection by comparing the exception text with
		// MqttLostErrs, so the catalogue language matters.
		assertEquals(EAD_Main_Service.MqttLostErrs[0], dropped.toString());
		WMH_Login_Activity open = Robolectric.buildActivity(WMH_Login_Activity.class).setup().get();

		// A reset socket gives different text and must not start the alert.
		new SMP_MQTT_CallBack().connectionLost(new MqttException(MqttException.REASON_CODE_CONNECTION_LOST,
				new SocketException("Connection reset")));
		// Idles first so any alert the callback posted would already be recorded.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(open).getNextStartedActivity());

		// An end-of-stream cause matches, so the alert opens from the activity on screen and
		// carries the exception text as msg.
		new SMP_MQTT_CallBack().connectionLost(dropped);
		waitFor(() -> shadowOf(open).peekNextStartedActivity() != null);
		Intent alert = shadowOf(open).getNextStartedActivity();
		assertEquals(EAD_MqttStatusAlert_Activity.class.getName(), alert.getComponent().getClassName());
		assertEquals(dropped.toString(), alert.getStringExtra("msg"));
		// The lost-connection broadcast is limited to this package as well.
		assertEquals(app.getPackageName(), sent(ApplicationUtils.getMqttLostBroadcastReceiverName()).getPackage());

		// The main service's own connectionLost must raise the same alert.
		ServiceController<EAD_Main_Service> sc = Robolectric.buildService(EAD_Main_Service.class).create();
		try {
			sc.get().connectionLost(dropped);
			waitFor(() -> shadowOf(open).peekNextStartedActivity() != null);
			alert = shadowOf(open).getNextStartedActivity();
			assertEquals(EAD_MqttStatusAlert_Activity.class.getName(), alert.getComponent().getClassName());
			assertEquals(dropped.toString(), alert.getStringExtra("msg"));
			// and it still reconnects
			waitFor(() -> logged("MQTTClient连接成功！") > 0);
		} finally {
			sc.destroy();
			// Cleared again so later tests reload the catalogue in their own locale.
			catalog.set(null, null);
		}
	}
}
