/*
 * Shows a SuperDialog built through its chained setters on a bare Robolectric activity. It checks
 * that the title, the HTML message with its tags rendered away and the icon reach their views. The
 * positive button must run its listener without closing the dialog, a negative button given a null
 * listener must close it, and a dialog with only a message must hide both buttons.
 */
package com.quaralia.mobileframe.wmh.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuperDialogTest {

	@Test
	public void showsTitleHtmlMessageAndIconAndRunsItsButtonsOrDismisses() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the lambda count clicks, since a lambda cannot assign a local
		// variable.
		int[] clicked = { 0 };
		SuperDialog d = new SuperDialog(a).setTitle_Epoint("提示").setMessage("确定<b>删除</b>这条记录吗？")
				.setIcon(R.drawable.img_wmh_quickdialog_null_48)
				.setPositiveButton("确定", v -> clicked[0]++).setNegativeButton("取消", null);
		d.show();
		assertEquals("提示", ((TextView) d.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("确定删除这条记录吗？", ((TextView) d.findViewById(R.id.tvMsg)).getText().toString());
		assertEquals(R.drawable.img_wmh_quickdialog_null_48, shadowOf(d.findViewById(R.id.ivIcon).getBackground()).getCreatedFromResId());
		Button pos = (Button) d.findViewById(R.id.btPos), neg = (Button) d.findViewById(R.id.btNeg);
		assertEquals(View.VISIBLE, pos.getVisibility());
		assertEquals("取消", neg.getText().toString());

		pos.performClick();
		assertEquals(1, clicked[0]);
		assertTrue(d.isShowing());
		neg.performClick();
		assertFalse(d.isShowing());

		// This dialog is never shown, so the checks below rely on the button views existing once
		// the setters have run.
		SuperDialog one = new SuperDialog(a).setMessage("只有确定");
		assertEquals(View.GONE, one.findViewById(R.id.btPos).getVisibility());
		assertEquals(View.GONE, one.findViewById(R.id.btNeg).getVisibility());
	}
}
