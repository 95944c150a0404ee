/*
 * Shared by the Robolectric tests. startServer prepares the stub web service, waitFor drains the
 * main looper again and again while real worker threads finish, and next turns the last activity
 * Intent into a running activity.
 */
package com.quaralia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stub server and waits for results that tasks post from worker threads. */
public class TestHelper {

	public static final String WSURL = "http://mobile.example/MobileService/Service.asmx";

	/** Starts (once) and reseeds the server; stores the service URL as WMH_Init_Activity does. */
	public static void startServer() throws Exception {
		StubServer.start();
		DBFrameUtil.setConfigValue("Epoint_MobileOAWebService_URL", WSURL);
	}

	/** Idles the main looper until cond holds, for at most 15 s. */
	public static void waitFor(BooleanSupplier cond) {
		// The 15000 ms deadline is wall-clock time because the awaited work runs on real threads.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first runs whatever those threads posted to the main looper, so the condition
			// sees their results.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			// fail throws, which ends the loop after a timeout.
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			try {
				// A short sleep lets background threads progress between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Builds the activity that {@code from} started last, with its Intent. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the Intent, so each call sees the following start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		if (!cls.getName().equals(intent.getComponent().getClassName()))
			fail("started " + intent.getComponent().getClassName());
		// Building from the same Intent hands its extras to the new activity.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
