package com.quaralia.mobileframe.view.attach;

import static com.quaralia.TestHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.TestHelper;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.net.download.EpointDownloadUtils;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.view.EpointFragmentActivity;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AttachTest {

	/**
	 * The stub server's copy of everything served under the MobileService path; a relative url
	 * passed to file() must exist under here for the byte comparison to hold.
	 */
	static final File WWW = new File(StubServer.DATA, "www/mobile.example/MobileService");

	@Before
	public void setUp() throws Exception {
		// Every download URL built by file() points at the stub host, so the server must be up
		// before any activity is built.
		TestHelper.startServer();
	}

	/**
	 * Builds one attachment entry in the map shape the download screen reads from the "FileList"
	 * extra; url is appended to the stub host, and every entry shares FolderGuid "info-7", which
	 * the first test finds as the storage subfolder (getAttachStoragePath()/info-7/name). big is
	 * the string "0" or "1", and "1" is what brings up the confirm dialog in bigFileAsksFirst.
	 */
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
		// List order fixes the row positions the tests click: 0 is the small text file, 1 the big
		// zip.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(file("会议议程.txt", "attach/1001/agenda.txt", "0"));
		list.add(file("预算表.zip", "attach/1002/budget.zip", "1"));
		// putExtra needs a Serializable here; ArrayList and HashMap both are.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EAD_AttachDownload_Activity.class).putExtra("FileList",
				(Serializable) list);
		// setup() runs create, start and resume, so the adapter is filled before the activity is
		// returned.
		return Robolectric.buildActivity(EAD_AttachDownload_Activity.class, intent).setup().get();
	}

	/**
	 * Uses i as both position and id, then polls because the download finishes off the main
	 * thread; getNextStartedActivity consumes the intent, so a second call waits for a newly
	 * started one.
	 */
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

		// The first tap downloads the file and then opens the local copy with ACTION_VIEW.
		Intent view = tapAndAwaitViewer(a, 0);
		File f = new File(ApplicationUtils.getAttachStoragePath() + "/info-7/会议议程.txt");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals(f.getPath(), view.getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File(WWW, "attach/1001/agenda.txt").toPath()), Files.readAllBytes(f.toPath()));
		// Exactly one record after the download, carrying FromType from the entry and a FileType
		// taken from the name's extension.
		List<Map<String, Object>> stored = EpointDownloadUtils.getAttachList("");
		assertEquals(1, stored.size());
		assertEquals("新闻", stored.get(0).get("FromType"));
		assertEquals(".txt", stored.get(0).get("FileType"));
		assertEquals("已下载", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvFileState)).getText().toString());

		// Sets the local copy's modification time to 0; a second download would rewrite the file
		// and change it, so the time still being 0 after the next tap shows the file was opened
		// from disk.
		f.setLastModified(0);
		tapAndAwaitViewer(a, 0);
		assertEquals(0, f.lastModified());
	}

	/** Records a downloaded file as the downloader does. */
	static String downloaded(String name, int size) {
		String path = ApplicationUtils.getAttachStoragePath() + "/mi-1001-a/" + name;
		IOHelp.saveFile(new byte[size], path);
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("FilePath", path);
		m.put("FromType", "待办");
		m.put("FromTitle", "关于召开全市信息化工作会议的通知");
		EpointDownloadUtils.addAttach(m);
		return path;
	}

	/**
	 * Renders every row through getView with no recycled view, so the result does not depend on
	 * which rows are laid out on screen.
	 */
	static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvFileTitle)).getText().toString());
		return names;
	}

	@Test
	public void managerListsSearchesDeletesOneAndClearsAll() {
		String agenda = downloaded("会议议程.txt", 300);
		String receipt = downloaded("参会回执.pdf", 3000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpointFragmentActivity.class).putExtra("fragment",
				EAD_AttachManager_Fragment.class.getName());
		// The manager is a fragment, named by class in the "fragment" extra of its host activity.
		EpointFragmentActivity host = Robolectric.buildActivity(EpointFragmentActivity.class, intent).setup().get();
		ListView lv = (ListView) host.findViewById(R.id.lv);
		assertEquals(2, lv.getAdapter().getCount());
		// The row is found by title because the order of the two records is not asserted.
		View row = lv.getAdapter().getView(names(lv).indexOf("参会回执.pdf"), null, lv);
		// The source line joins FromType and FromTitle with a full-width colon.
		assertEquals("待办：关于召开全市信息化工作会议的通知", ((TextView) row.findViewById(R.id.tvFromTitle)).getText().toString());
		assertEquals("2K", ((TextView) row.findViewById(R.id.tvFileLength)).getText().toString());

		EditText keyword = (EditText) host.findViewById(R.id.etKeyWord);
		keyword.setText("议程");
		// Sending the search action does what the keyboard's search key does and filters the list
		// to "会议议程.txt".
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("会议议程.txt"), names(lv));
		// Long-pressing the one filtered row opens the item dialog; item 1 deletes both the file
		// on disk and its row.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertFalse(new File(agenda).exists());
		assertEquals(Arrays.asList("参会回执.pdf"), names(lv));

		// The top-bar right button asks for confirmation; clearing ends asynchronously, hence the
		// wait, after which the file is gone and the record store is empty.
		host.getTvTopBarRight().performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您清空所有附件吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 0);
		assertFalse(new File(receipt).exists());
		assertTrue(EpointDownloadUtils.getAttachList("").isEmpty());
	}

	@Test
	public void aLongPressLeavesTheMenuShowingAndOpensNoFile() {
		downloaded("会议议程.txt", 300);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpointFragmentActivity.class).putExtra("fragment",
				EAD_AttachManager_Fragment.class.getName());
		// visible() attaches the window so rows get real sizes and positions; the idle then lets
		// the list lay out its rows.
		EpointFragmentActivity host = Robolectric.buildActivity(EpointFragmentActivity.class, intent).setup().visible().get();
		ListView lv = (ListView) host.findViewById(R.id.lv);
		shadowOf(Looper.getMainLooper()).idle();
		View row = lv.getChildAt(0);
		// Touches the centre of the first row, in list coordinates.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling past the tap timeout lets the list mark the press, and idling past the long-press
		// timeout makes the long click fire before ACTION_UP is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 10));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
		// The UP after a fired long press must not count as a click: the menu stays showing and no
		// viewer activity is started.
		lv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu.isShowing());
		assertEquals("操作", shadowOf(menu).getTitle().toString());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void bigFileAsksFirst() {
		EAD_AttachDownload_Activity a = openDownloads();
		// Row 1 is the big file, so a confirm dialog appears and nothing is recorded until the
		// positive button is pressed.
		a.lvAttach.performItemClick(null, 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("附件较大，确定下载吗？", shadowOf(dialog).getMessage().toString());
		assertTrue(EpointDownloadUtils.getAttachList("").isEmpty());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// After confirming, the download runs and the record can be found by a keyword taken from
		// its file name.
		assertEquals("预算表.zip", EpointDownloadUtils.getAttachList("预算").get(0).get("FileName"));
	}
}
