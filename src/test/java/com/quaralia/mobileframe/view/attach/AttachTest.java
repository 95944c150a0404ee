package com.quaralia.mobileframe.view.attach;

import static com.quaralia.TestHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.TestHelper;
import com.quaralia.androidmobile.core.net.download.EpointDownloadUtils;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AttachTest {

	static final File WWW = new File(StubServer.DATA, "www/mobile.example/MobileService");

	@Before
	public void setUp() throws Exception {
		TestHelper.startServer();
	}

	static Map<String, Object> file(String name, String url, String big) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("FileName", name);
		m.put("FolderGuid", "info-7");
		m.put("FileUrl", "http://mobile.example/MobileService/" + url);
		m.put("isBigFile", big);
		m.put("FromTitle", "");
		m.put("FromType", "新闻");
		return m;
	}

	/** Opens the download screen as the news detail does, with two attachments, the second a big one. */
	static EAD_AttachDownload_Activity openDownloads() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(file("会议议程.txt", "attach/1001/agenda.txt", "0"));
		list.add(file("预算表.zip", "attach/1002/budget.zip", "1"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EAD_AttachDownload_Activity.class).putExtra("FileList",
				(Serializable) list);
		return Robolectric.buildActivity(EAD_AttachDownload_Activity.class, intent).setup().get();
	}

	static Intent tapAndAwaitViewer(EAD_AttachDownload_Activity a, int i) {
		a.lvAttach.performItemClick(null, i, i);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void downloadLandsRecordsAndOpensTheFileThenOpensItFromDisk() throws Exception {
		EAD_AttachDownload_Activity a = openDownloads();
		ListView lv = a.lvAttach;
		assertEquals("会议议程.txt", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvFileTitle)).getText().toString());

		Intent view = tapAndAwaitViewer(a, 0);
		File f = new File(ApplicationUtils.getAttachStoragePath() + "/info-7/会议议程.txt");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals(f.getPath(), view.getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File(WWW, "attach/1001/agenda.txt").toPath()), Files.readAllBytes(f.toPath()));
		List<Map<String, Object>> stored = EpointDownloadUtils.getAttachList("");
		assertEquals(1, stored.size());
		assertEquals("新闻", stored.get(0).get("FromType"));
		assertEquals(".txt", stored.get(0).get("FileType"));
		assertEquals("已下载", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvFileState)).getText().toString());

		f.setLastModified(0);
		tapAndAwaitViewer(a, 0);
		assertEquals(0, f.lastModified());
	}

	@Test
	public void bigFileAsksFirst() {
		EAD_AttachDownload_Activity a = openDownloads();
		a.lvAttach.performItemClick(null, 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("附件较大，确定下载吗？", shadowOf(dialog).getMessage().toString());
		assertTrue(EpointDownloadUtils.getAttachList("").isEmpty());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("预算表.zip", EpointDownloadUtils.getAttachList("预算").get(0).get("FileName"));
	}
}
