/*
 * Drives the app end to end under Robolectric against the stub server and a local MQTT broker. It
 * launches the init activity and follows each started activity through the guide to the home
 * screen. Once the home list and carousel fill, it prints the title, carousel captions, news rows,
 * shortcut cells and tabs. It also starts the push service that home asked for and draws the home
 * window to a PNG once every carousel image has loaded. It then waits for the MQTT client to
 * connect before tearing the service down; NATIVE graphics mode is what gives the PNG real pixels.
 */
package com.quaralia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.mobileframe.mqtt.EpointMqttClient;
import com.quaralia.mobileframe.mqtt.SMP_MQTT_Service;
import com.quaralia.mobileframe.view.init.ViewPagerDemoActivity;
import com.quaralia.mobileframe.wmh.view.init.WMH_Init_Activity;
import com.quaralia.mobileframe.wmh.view.main.WMH_XinYi_Main_Activity;
import com.quaralia.mobileframe.wmh.widget.focus.FocusImgView;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start command (README): the stub server up, the launcher run through splash, the first-start guide and home;
 * prints what the home shows and writes target/home.png. Needs mosquitto on 127.0.0.1:1883 for the push service.
 * Not part of the default test run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h880dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		// Stored before launch so the push service started from home reads this broker address.
		DBFrameUtil.setConfigValue("messagePushMQTTServerIp", "tcp://127.0.0.1:1883");

		// setup runs the activity through create, start and resume; whatever it starts is
		// recorded, not run.
		WMH_Init_Activity init = Robolectric.buildActivity(WMH_Init_Activity.class).setup().get();
		System.out.println("splash: " + DBFrameUtil.getConfigValue("Epoint_MobileOAWebService_URL"));
		// Advances the paused main looper's clock by two seconds, so messages posted with up to
		// that delay are delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ViewPagerDemoActivity guide = TestHelper.next(init, ViewPagerDemoActivity.class);
		System.out.println("guide: first start, 3 pages; 立即体验 on the last");
		// The pager is the first child of flContent; jumping to index 2 without animation makes
		// the last guide page, which holds the enter button, current.
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) ((ViewGroup) guide
				.findViewById(R.id.flContent)).getChildAt(0);
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.guide_enter).performClick();
		WMH_XinYi_Main_Activity home = TestHelper.next(guide, WMH_XinYi_Main_Activity.class);

		ListView lv = ((com.quaralia.mobileframe.view.commonview.PullToRefreshListView) home.findViewById(R.id.xy_lv))
				.getRefreshableView();
		// More than two rows are needed because the row loop below skips the first and last
		// adapter positions.
		TestHelper.waitFor(() -> lv.getAdapter().getCount() > 2 && FocusImgView.mFocusImgGallery != null
				&& FocusImgView.mFocusImgGallery.getAdapter() != null);

		// Robolectric records startService calls without running them, so the push service is
		// built here from the Intent home sent.
		Intent service = shadowOf(home).getNextStartedService();
		ServiceController<SMP_MQTT_Service> push = Robolectric.buildService(SMP_MQTT_Service.class, service).create()
				.startCommand(0, 1);

		System.out.println("title: " + ((TextView) home.findViewById(R.id.ivTopBarTitle)).getText());
		Gallery g = FocusImgView.mFocusImgGallery;
		// Child 1 of the carousel is its caption, since FocusImgView adds the gallery first and
		// the TextView second.
		TextView caption = (TextView) ((ViewGroup) g.getParent()).getChildAt(1);
		for (int i = 0; i < 5; i++) {
			// setSelection fires onItemSelected once the looper is idled, which rewrites the
			// caption; with fewer than five items the captions repeat.
			g.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("carousel " + (i + 1) + ": " + caption.getText());
		}
		// Back to the first item so the photograph shows it.
		g.setSelection(0);
		Adapter a = lv.getAdapter();
		for (int i = 1; i < a.getCount() - 1; i++) {
			View row = a.getView(i, null, lv);
			System.out.println("news: " + ((TextView) row.findViewById(R.id.xy_newsdate)).getText() + " "
					+ ((TextView) row.findViewById(R.id.xy_newstitle)).getText());
		}
		StringBuilder cells = new StringBuilder();
		// Collects the title of every cell in both shortcut grids by asking each adapter for a
		// fresh view.
		for (int id : new int[] { R.id.xy_gv1, R.id.xy_gv2 }) {
			GridView gv = (GridView) home.findViewById(id);
			for (int i = 0; i < gv.getAdapter().getCount(); i++)
				cells.append(((TextView) gv.getAdapter().getView(i, null, gv).findViewById(R.id.xy_main_title)).getText())
						.append(' ');
		}
		System.out.println("shortcuts: " + cells.toString().trim());
		System.out.println("tabs: " + text(home, R.id.xy_btn_sy) + " " + text(home, R.id.xy_btn_ss) + " "
				+ text(home, R.id.xy_btn_xx) + " " + text(home, R.id.xy_btn_zq) + " " + text(home, R.id.xy_btn_wd));

		// Carousel images arrive asynchronously, so the photograph waits until every gallery row
		// has a drawable.
		TestHelper.waitFor(() -> loaded(g));
		File png = photograph(home, new File("home.png"));
		System.out.println("home photographed: " + png.getAbsolutePath());

		// The push client connects on its own thread, so this polls until it reports a connection
		// before printing its server URI.
		TestHelper.waitFor(() -> EpointMqttClient.getInstance().isConnected());
		System.out.println("push: connected to " + EpointMqttClient.getInstance().getServerURI() + ", topic EpointWideMessage");
		push.destroy();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * False while any gallery child lacks a drawable, and also while there are no children yet;
	 * the cast relies on the bitmap adapter's ImageView rows.
	 */
	private static boolean loaded(Gallery g) {
		for (int i = 0; i < g.getChildCount(); i++)
			if (((ImageView) g.getChildAt(i)).getDrawable() == null)
				return false;
		return g.getChildCount() > 0;
	}

	/** Lays the window out at the screen size and draws it into a PNG. */
	static File photograph(Activity a, File file) throws Exception {
		// Measures the decor view exactly at screen size before laying it out; with these
		// qualifiers xhdpi is 2x, so the bitmap is 720 by 1760 pixels.
		View root = a.getWindow().getDecorView();
		int w = a.getResources().getDisplayMetrics().widthPixels;
		int h = a.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// PNG is lossless, so the quality argument has no effect; the stream is closed before
		// checking that bytes were written.
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertTrue(file.length() > 0);
		return file;
	}
}
