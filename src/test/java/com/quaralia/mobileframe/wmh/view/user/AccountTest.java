/*
 * Walks the account screens against the local server: login, registration, viewing and editing the
 * profile, changing the password and logging out. It also checks the alert shown when the
 * MQTT-lost broadcast arrives. login is the shared entry point: it types the credentials, waits
 * for the toast the attempt produces and returns the profile screen only when the login screen
 * finished. Several tests confirm a change by logging in again afterwards, so a stored record is
 * judged by what the next login shows.
 */
package com.quaralia.mobileframe.wmh.view.user;

import static com.quaralia.TestHelper.next;
import static com.quaralia.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.TestHelper;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.view.mqconnect.EAD_MqttStatusAlert_Activity;
import com.quaralia.mobileframe.xinyiwmh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.PopupWindow;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		TestHelper.startServer();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Logs in from the login screen; returns the screen it opened, or null when it stays. */
	private static WMH_User_Detail_Activity login(String loginid, String password) {
		// A fresh login screen per call keeps earlier attempts from leaking into this one.
		WMH_Login_Activity a = Robolectric.buildActivity(WMH_Login_Activity.class).setup().get();
		type(a, R.id.loginname, loginid);
		type(a, R.id.loginps, password);
		// The wait below ends on any toast, so old ones are cleared to make it end on this
		// attempt's result.
		ShadowToast.reset();
		click(a, R.id.login);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// A finishing login screen means the login went through and opened the profile. A login
		// screen still open means it failed, and null is returned.
		return a.isFinishing() ? next(a, WMH_User_Detail_Activity.class) : null;
	}

	@Test
	public void loginChecksFieldsThenServerThenOpensProfile() {
		WMH_Login_Activity a = Robolectric.buildActivity(WMH_Login_Activity.class).setup().get();
		// Empty fields are reported as errors on the fields themselves, not as toasts, and the
		// account name is checked before the password.
		click(a, R.id.login);
		assertEquals("帐号不为空！", ((EditText) a.findViewById(R.id.loginname)).getError().toString());
		type(a, R.id.loginname, "zhangsan");
		click(a, R.id.login);
		assertEquals("密码不为空！", ((EditText) a.findViewById(R.id.loginps)).getError().toString());

		assertEquals(null, login("zhangsan", "654321"));
		assertEquals("用户名或密码错误！", ShadowToast.getTextOfLatestToast());

		// The spaces around the account name are expected to be trimmed, because the stored
		// loginid comes back without them.
		WMH_User_Detail_Activity detail = login(" zhangsan ", "123456");
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		// Success writes the login flag "1", the account name and the user's guid into the config
		// store that other screens read.
		assertEquals("1", DBFrameUtil.getConfigValue("isLogin"));
		assertEquals("zhangsan", DBFrameUtil.getConfigValue("loginid"));
		assertEquals("8f1c2a30-0001-4c1e-9a10-000000000001", DBFrameUtil.getConfigValue("userguid"));
		String shown = ((TextView) detail.findViewById(R.id.userdetail_txt)).getText().toString();
		assertTrue(shown, shown.contains("姓名:张三") && shown.contains("电话:13800000001") && shown.contains("地址:人民路1号"));
	}

	@Test
	public void registerRunsItsChecksInOrderThenStoresTheUser() {
		WMH_User_Register_Activity r = Robolectric.buildActivity(WMH_User_Register_Activity.class).setup().get();
		// Each row holds a field, the value typed into it, and the toast expected from the click
		// made before that typing. Each click therefore meets the first check still failing, and
		// the typing then satisfies it or sets up the next failure.
		Object[][] steps = { { R.id.loginid_et, "zhaoliu", "登陆账号不能为空!" }, { R.id.name_et, "赵六", "昵称不能为空!" },
				{ R.id.password_et, "abc123", "密码不能为空!" }, { R.id.password2_et, "abc124", "确认密码不能为空!" },
				{ R.id.password2_et, "abc123", "两次密码不一样!" }, { R.id.phone_et, "2380000000", "手机号码不能为空!" },
				{ R.id.phone_et, "13800000009", "手机号码格式不对!" } };
		// For example, the fourth row types a confirmation that differs by one character, so the
		// fifth click reports the mismatch before the fifth row types the matching value.
		// Likewise, the ten-digit phone typed by the sixth row is what the seventh click rejects
		// as badly formatted.
		for (Object[] step : steps) {
			click(r, R.id.register_btn);
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
			type(r, (Integer) step[0], (String) step[1]);
		}
		// The address is not among the checked fields here, but it is stored and read back at the
		// end.
		type(r, R.id.address_et, "新华路5号");
		ShadowToast.reset();
		click(r, R.id.register_btn);
		// Registration finishes the screen on success, and the test waits for that before reading
		// the toast.
		waitFor(r::isFinishing);
		assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());

		r = Robolectric.buildActivity(WMH_User_Register_Activity.class).setup().get();
		// Replaying every row leaves each field with its final value, the same data as the
		// successful registration, so the repeated account is refused.
		for (Object[] step : steps)
			type(r, (Integer) step[0], (String) step[1]);
		click(r, R.id.register_btn);
		waitFor(() -> "该帐号已被注册！".equals(ShadowToast.getTextOfLatestToast()));

		String shown = ((TextView) login("zhaoliu", "abc123").findViewById(R.id.userdetail_txt)).getText().toString();
		assertTrue(shown, shown.contains("姓名:赵六") && shown.contains("地址:新华路5号"));
	}

	@Test
	public void profileMenuOpensEditAndPasswordScreensAndLogoutClearsFlag() {
		WMH_User_Detail_Activity detail = login("lisi", "123456");
		// The menu is reopened before each pick, first taking item 1 and then item 0. Both screens
		// must receive the user record as XML in the bs extra.
		for (int item = 1; item >= 0; item--) {
			detail.getTvTopBarRight().performClick();
			PopupWindow menu = shadowOf(detail.getApplication()).getLatestPopupWindow();
			ViewGroup items = (ViewGroup) menu.getContentView();
			// Item 1 is the change-password entry, whose text is padded with three spaces on each
			// side.
			assertEquals("   修改密码   ", ((TextView) items.getChildAt(1)).getText().toString());
			items.getChildAt(item).performClick();
			Intent started = shadowOf(detail).getNextStartedActivity();
			assertEquals(item == 1 ? WMH_User_ChangePassword_Activity.class.getName()
					: WMH_User_Edit_Activity.class.getName(), started.getComponent().getClassName());
			assertTrue(started.getStringExtra("bs").contains("<name>李四</name>"));
		}
		// Logout writes "0" to the login flag and finishes the profile screen.
		click(detail, R.id.exit_btn);
		assertEquals("0", DBFrameUtil.getConfigValue("isLogin"));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void editProfileChangesTheStoredRecord() {
		WMH_User_Detail_Activity detail = login("lisi", "123456");
		// The edit screen is fed the USERINFO record that the login above stored.
		Intent intent = new Intent(detail, WMH_User_Edit_Activity.class).putExtra("bs",
				DBFrameUtil.getConfigValue("USERINFO"));
		WMH_User_Edit_Activity e = Robolectric.buildActivity(WMH_User_Edit_Activity.class, intent).setup().get();
		assertEquals("lisi", ((EditText) e.findViewById(R.id.loginid_et)).getText().toString());
		assertEquals("建设路8号", ((EditText) e.findViewById(R.id.address_et)).getText().toString());
		type(e, R.id.address_et, "和平路3号");
		// The password field here is checked as the current password, and a wrong one is refused
		// with a toast.
		type(e, R.id.password_et, "000000");
		click(e, R.id.edit_btn);
		waitFor(() -> "原密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		type(e, R.id.password_et, "123456");
		click(e, R.id.edit_btn);
		waitFor(e::isFinishing);
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());

		// Logging in again reads the record back, showing that the new address was stored.
		String shown = ((TextView) login("lisi", "123456").findViewById(R.id.userdetail_txt)).getText().toString();
		assertTrue(shown, shown.contains("地址:和平路3号"));
	}

	@Test
	public void changePasswordSwapsWhichPasswordLogsIn() {
		login("wangwu", "111111");
		// The account name is prefilled from the login above, so this screen depends on a prior
		// login in the same test.
		WMH_User_ChangePassword_Activity c = Robolectric.buildActivity(WMH_User_ChangePassword_Activity.class).setup().get();
		assertEquals("wangwu", ((EditText) c.findViewById(R.id.loginid_et)).getText().toString());
		type(c, R.id.oldpassword_et, "111111");
		type(c, R.id.password_et, "222222");
		type(c, R.id.password2_et, "222223");
		click(c, R.id.edit_btn);
		// The mismatch is reported on the click itself, so no wait is needed before the assert.
		assertEquals("两次密码不一样!", ShadowToast.getTextOfLatestToast());
		type(c, R.id.password2_et, "222222");
		click(c, R.id.edit_btn);
		waitFor(c::isFinishing);

		// After the change the old password must fail and the new one must succeed.
		assertEquals(null, login("wangwu", "111111"));
		assertTrue(login("wangwu", "222222") != null);
	}

	@Test
	public void mqttLostBroadcastShowsTheAlertWithItsMessage() {
		WMH_Login_Activity a = Robolectric.buildActivity(WMH_Login_Activity.class).setup().get();
		// The action name comes from ApplicationUtils, and the message and type 2 travel in the
		// extras.
		a.sendBroadcast(new Intent(ApplicationUtils.getMqttLostBroadcastReceiverName()).putExtra("msg", "推送服务连接已断开")
				.putExtra("type", 2));
		// peek reads the intent without removing it, so its type can be checked and next can still
		// open it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent started = shadowOf(a).peekNextStartedActivity();
		assertEquals(2, started.getIntExtra("type", 0));
		EAD_MqttStatusAlert_Activity alert = next(a, EAD_MqttStatusAlert_Activity.class);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The alert dialog shows the broadcast's message, and its positive button finishes the
		// alert screen.
		assertEquals("推送服务连接已断开", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(alert::isFinishing);
	}
}
