package com.cq.dddh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.server.Backend;
import com.cq.dddh.server.UserRoutes;
import com.cq.dddh.ui.BeginConfigActivity;
import com.cq.dddh.ui.ForgotPasswordActivity;
import com.cq.dddh.ui.LoginActivity;
import com.cq.dddh.ui.MainTab002;
import com.cq.dddh.ui.MainTab01;
import com.cq.dddh.ui.MainTab03;
import com.cq.dddh.ui.MainTab04;
import com.cq.dddh.ui.MainTabsActivity;
import com.cq.dddh.ui.RegUserActivity;
import com.cq.dddh.ui.Tab04_AboutUsProActivity;
import com.cq.dddh.util.AuthCode;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The start, log in, register, forgotten password and the main tabs. */
public class StartJobsTest extends AppTest {

	/**
	 * Checks the application's startup effects first, then the launcher path twice. A fresh
	 * install goes splash, disclaimer, login; a second splash goes straight to login because the
	 * accepted disclaimer was remembered.
	 */
	@Test
	public void startsThroughTheApplicationToTheLoginScreen() {
		// DDDHApplication started whole: JNIServer bound, crash handler, time tick, image loader, location
		waitFor(() -> DDDHApplication.getInstance().getBingder() != null);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		// Looks for a registered receiver whose filter includes ACTION_TIME_TICK, the broadcast
		// sent each minute.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(w -> w.intentFilter.hasAction(Intent.ACTION_TIME_TICK)));
		assertTrue(ImageLoader.getInstance().isInited());
		// The city name is saved only once a location fix has been delivered, so wait until it is
		// non-empty.
		waitFor(() -> !PreferenceAdapter.loadLocalCityNameAuto(app()).isEmpty());

		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(BeginConfigActivity.class.getName(), launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(BeginConfigActivity.class, launch).setup().get();
		Intent first = waitForStarted(splash); // a fresh install shows the disclaimer first
		assertEquals(Tab04_AboutUsProActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("127.0.0.1", PreferenceAdapter.loadIP(app()));
		assertEquals(backend.port(), PreferenceAdapter.loadPort(app()));
		assertEquals("1.0#0#" + SystemConstant.HTTP_WEB + "download_app/downloadApp.do", PreferenceAdapter.loadVersion(app()));
		assertTrue(splash.isFinishing());
		Activity disclaimer = Robolectric.buildActivity(Tab04_AboutUsProActivity.class, first).setup().get();
		disclaimer.findViewById(R.id.btn_read_and_accept).performClick();
		assertEquals(LoginActivity.class.getName(), waitForStarted(disclaimer).getComponent().getClassName());
		// This second launch in the same test sees the disclaimer flag set by the click above and
		// goes straight to login.
		Activity again = Robolectric.buildActivity(BeginConfigActivity.class, launch).setup().get();
		assertEquals(LoginActivity.class.getName(), waitForStarted(again).getComponent().getClassName());
	}

	@Test
	public void startsWithoutTheConfigWhenTheServerAnswersAnError() {
		// HTTP_CONFIG is a mutable static shared by all tests; the finally block puts it back so
		// later tests load the working config.
		String config = SystemConstant.HTTP_CONFIG;
		SystemConstant.HTTP_CONFIG = SystemConstant.HTTP_WEB + "doc/missing.json"; // the stand-in answers 404
		try {
			// Without this flag the splash would open the disclaimer instead of login, as the
			// first test shows.
			PreferenceAdapter.saveAppRunFirstFlag(app(), false); // the disclaimer was accepted before
			Activity splash = Robolectric.setupActivity(BeginConfigActivity.class);
			Intent login = waitForStarted(splash);
			// With no config the stored IP stays empty, and the login screen reports the failure
			// in a toast once it is created.
			assertEquals("", PreferenceAdapter.loadIP(app()));
			Robolectric.buildActivity(LoginActivity.class, login).setup();
			assertEquals("加载配置出错", ShadowToast.getTextOfLatestToast());
		} finally {
			SystemConstant.HTTP_CONFIG = config;
		}
	}

	@Test
	public void logsInAndOpensTheMainTabs() {
		MainTabsActivity main = loginAs("13800000001").get();
		// Login stored the account, the password and an invite code equal to the backend user's
		// userid field.
		assertEquals("13800000001", PreferenceAdapter.loadLoginAccount(app()));
		assertEquals(PASSWORD, PreferenceAdapter.loadLoginPassWord(app()));
		assertEquals(backend.user("13800000001").get("userid"), PreferenceAdapter.loadUserInviteCode(app()));
		assertEquals("13800000001", storedUser("13800000001").getPhone());
		assertTrue(MainTabsActivity.appIsRun);
		assertNotNull(main.findViewById(R.id.id_viewpager));
		// a relaunch logs in by itself
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(MainTabsActivity.class.getName(), waitForStarted(again).getComponent().getClassName());
	}

	@Test
	public void loginAnswersWrongPasswordUnknownAccountAndEmptyFields() {
		// Only 13800000002 exists. 13800000999 has no account, 1380000 has seven digits, and the
		// last case leaves the password empty. Each case builds a fresh login screen through
		// assertLoginToast.
		UserRoutes.addUser(backend, "13800000002");
		assertLoginToast("13800000002", "654321", "密码错误");
		assertLoginToast("13800000999", PASSWORD, "账号不存在或不可用");
		assertLoginToast("", PASSWORD, "手机号码不能为空！");
		assertLoginToast("1380000", PASSWORD, "输入有效的手机号码！");
		assertLoginToast("13800000002", "", "密码不能为空！");
	}

	/**
	 * Resets the toast first, so a toast left from an earlier case cannot satisfy the wait. The
	 * last check requires that the failed login started no other activity.
	 */
	private void assertLoginToast(String phone, String pwd, String toast) {
		ShadowToast.reset();
		LoginActivity a = typeLogin(phone, pwd);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Registration from the login screen: captcha, SMS code, a success notice ending in the
	 * password, result code 1 back to login, then login with the phone filled in.
	 */
	@Test
	public void registersWithCaptchaAndSmsCodeThenLogsIn() {
		String phone = "13900000001";
		// The test starts at the login screen without the splash, so the config the splash would
		// have saved is stored here.
		storeConfig();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_reg).performClick();
		Intent regIntent = shadowOf(login).getNextStartedActivity();
		RegUserActivity reg = Robolectric.buildActivity(RegUserActivity.class, regIntent).setup().get();
		type(reg, R.id.et_phone_number, phone);
		reg.findViewById(R.id.send_sms_btn).performClick();
		passCaptcha("短信发送成功");
		assertEquals("您的注册验证码：" + backend.lastCode(phone), backend.lastSms(phone));

		type(reg, R.id.et_phonecode, backend.lastCode(phone));
		reg.findViewById(R.id.btn_regbtn).performClick();
		waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(backend.user(phone));
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) notice.findViewById(R.id.tv_tips_message)).getText().toString().endsWith(PASSWORD));
		notice.findViewById(R.id.btn_tips_positive).performClick();
		assertTrue(reg.isFinishing());
		// Result code 1 is the code handed back to login below, which fills in the new phone.
		assertEquals(1, shadowOf(reg).getResultCode());

		// Robolectric does not deliver the result by itself, so it is passed to login by hand.
		shadowOf(login).receiveResult(regIntent, 1, null);
		assertEquals(phone, ((EditText) login.findViewById(R.id.et_phone_number)).getText().toString());
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(MainTabsActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
	}

	@Test
	public void registerAnswersTakenPhoneWrongCodesAndEmptyFields() {
		UserRoutes.addUser(backend, "13900000002");
		RegUserActivity reg = Robolectric.buildActivity(RegUserActivity.class).setup().get();
		reg.findViewById(R.id.send_sms_btn).performClick();
		assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_phone_number, "13900000002");
		// The phone is filled but the code is not, so submitting stops at the code check.
		reg.findViewById(R.id.btn_regbtn).performClick();
		assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
		// a taken phone gets no SMS code
		reg.findViewById(R.id.send_sms_btn).performClick();
		// The captcha passes, but the expected toast is the text jniCallBackParam maps to the key
		// "200" rather than a send confirmation.
		passCaptcha(DDDHApplication.jniCallBackParam.get("200"));
		// a wrong captcha draws a new one and sends nothing
		type(reg, R.id.et_phone_number, "13900000003");
		reg.findViewById(R.id.send_sms_btn).performClick();
		Dialog captcha = waitForCaptcha();
		((EditText) captcha.findViewById(R.id.code_edit)).setText("xx");
		captcha.findViewById(R.id.code_positive_button).performClick();
		// The wrong entry keeps the same dialog open, and the backend holds no code for the new
		// phone.
		assertEquals("验证码不符,等待重新生成验证码", ShadowToast.getTextOfLatestToast());
		assertTrue(captcha.isShowing());
		assertNull(backend.lastCode("13900000003"));
		captcha.findViewById(R.id.code_negative_button).performClick();
		// a wrong SMS code, then the code for a phone taken meanwhile
		reg.findViewById(R.id.send_sms_btn).performClick();
		passCaptcha("短信发送成功");
		// Picks a code sure to differ from the real one: 111111 when the real one is 000000, else
		// 000000.
		type(reg, R.id.et_phonecode, "000000".equals(backend.lastCode("13900000003")) ? "111111" : "000000");
		reg.findViewById(R.id.btn_regbtn).performClick();
		waitFor(() -> "注册码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The SMS code field still holds the wrong code. Getting 手机号已存在 rather than 注册码错误
		// therefore shows that a taken phone is rejected before the code is compared.
		UserRoutes.addUser(backend, "13900000003");
		reg.findViewById(R.id.btn_regbtn).performClick();
		waitFor(() -> "手机号已存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void forgottenPasswordIsSentBySms() {
		UserRoutes.addUser(backend, "13700000001");
		storeConfig();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// This click starts ForgotPasswordActivity, which is built from the intent the login
		// screen recorded.
		login.findViewById(R.id.wjmm_text).performClick();
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		forgot.findViewById(R.id.btn_forbtn).performClick();
		assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
		type(forgot, R.id.et_phone_forget, "13700000001");
		forgot.findViewById(R.id.btn_forbtn).performClick();
		passCaptcha("密码稍后以短信发送到您手机！");
		assertEquals("您的登录密码：" + PASSWORD, backend.lastSms("13700000001"));

		type(forgot, R.id.et_phone_forget, "13700000999");
		forgot.findViewById(R.id.btn_forbtn).performClick();
		// An unregistered phone still passes through the captcha and only then gets the failure
		// toast.
		passCaptcha("发送失败，用户未注册或者不可用");
	}

	@Test
	public void mainTabsOpenEachWithWhatItLoads() {
		// Backend.row takes alternating column names and values; the row is seeded before login so
		// the fourth tab has one car to copy into the local database.
		backend.table("cars").add(Backend.row("phone", "13600000001", "carid", 7, "car", "渝A12345", "cartype", "厢式货车",
				"loads", 5, "length", 6, "brand", "东风", "color", "白", "remark", "", "xsz_flag", 1, "yyz_flag", 0,
				"bxd_flag", 0, "car_photo", ""));
		MainTabsActivity main = loginAs("13600000001").get();
		List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
		// All four tab fragments exist right after login, not only the one shown.
		assertEquals(4, tabs.size());
		{
			MainTab01 home = (MainTab01) find(tabs, MainTab01.class);
			assertEquals("优搭速配", ((TextView) home.getView().findViewById(R.id.not_toptext)).getText().toString());
			// the ads come from the stand-in and fill the banner
			waitFor(() -> PreferenceAdapter.loadImageUrlList(app()).size() == 2);
			assertEquals(SystemConstant.HTTP_HEAD + "doc/ad/1.png", PreferenceAdapter.loadImageUrlList(app()).get(0));
			assertEquals("oilcard", PreferenceAdapter.loadImageCmdList(app()).get(0));
			// the located city is offered and chosen
			Dialog choose = ShadowDialog.getLatestDialog();
			assertTrue(((TextView) choose.findViewById(R.id.tv_tips_message)).getText().toString().contains("重庆市"));
			choose.findViewById(R.id.btn_tips_positive).performClick();
			assertEquals("重庆市", ((TextView) home.getView().findViewById(R.id.title_text_location)).getText().toString());
		}
		assertNotNull(find(tabs, MainTab002.class).getView().findViewById(R.id.frag));
		assertNotNull(find(tabs, MainTab03.class).getView());
		MainTab04 me = (MainTab04) find(tabs, MainTab04.class);
		// The phone label and the local car list fill only after backend replies, hence the waits;
		// the list holds exactly the seeded row.
		waitFor(() -> "13600000001".equals(((TextView) me.getView().findViewById(R.id.tab04_phone)).getText().toString()));
		waitFor(() -> new Main04DB(new DBHelper(app()).getWritableDatabase())
				.queryMyCarList("13600000001").size() == 1);
		main.findViewById(R.id.id_indicator_four).performClick();
		// The fourth indicator selects pager page 3, since pages count from 0.
		assertEquals(3, main.getmViewPager().getCurrentItem());
	}

	@Test
	public void homeTabChoosesAnotherProvinceAndCity() {
		MainTabsActivity main = loginAs("13600000002").get();
		View home = ((MainTab01) find(main.getSupportFragmentManager().getFragments(), MainTab01.class)).getView();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_negative).performClick(); // 其他城市
		chooseCity("四川", "成都市");
		assertEquals("成都市", ((TextView) home.findViewById(R.id.title_text_location)).getText().toString());
		home.findViewById(R.id.home_location).performClick(); // the stored province and city are highlighted
		chooseCity("四川", "绵阳市");
		assertEquals("绵阳市", ((TextView) home.findViewById(R.id.title_text_location)).getText().toString());
		// The stored city id follows the last choice, 绵阳市, not the first one.
		assertEquals(510700, PreferenceAdapter.loadLocalCityId(app()));
	}

	/** Clicks the province cell, then the city cell, of the city chooser showing. */
	private static void chooseCity(String province, String city) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) d.findViewById(R.id.poplist);
		// The province rows fill later, so wait for them before walking the rows.
		waitFor(() -> rows.getAdapter().getCount() > 0);
		// The rows are not laid out inside the dialog, so each row and cell view is built from its
		// adapter, and a match clicks the grid item with that built cell. The loop goes on after a
		// match, so every cell with the name is clicked.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			GridView g = (GridView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.line_citygridview);
			for (int j = 0; j < g.getAdapter().getCount(); j++) {
				View cell = g.getAdapter().getView(j, null, g);
				if (province.equals(((TextView) cell.findViewById(R.id.only_tv)).getText().toString()))
					g.performItemClick(cell, j, 0);
			}
		}
		GridView cities = (GridView) d.findViewById(R.id.poplist_gridview);
		// The city grid shows only after a province click has set its adapter, so wait for both.
		waitFor(() -> cities.getVisibility() == View.VISIBLE && cities.getAdapter() != null);
		for (int j = 0; j < cities.getAdapter().getCount(); j++) {
			View cell = cities.getAdapter().getView(j, null, cities);
			// If no cell matches, nothing is clicked and the caller's later assertion fails.
			if (city.equals(((TextView) cell.findViewById(R.id.only_tv)).getText().toString()))
				cities.performItemClick(cell, j, 0);
		}
	}

	private static Fragment find(List<Fragment> tabs, Class<?> c) {
		for (Fragment f : tabs)
			if (c.isInstance(f))
				return f;
		// Fails the test with the missing class named when no fragment of that class is among the
		// tabs.
		throw new AssertionError(c + " not open");
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The captcha dialog once its picture is drawn. */
	private static Dialog waitForCaptcha() {
		// Each check guards the next: no dialog, a dismissed one, one without code_img, or one
		// whose picture has no drawable yet all keep waiting. The latest dialog is looked up anew
		// on each check.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.code_img) != null
				&& ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.code_img)).getDrawable() != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Types the captcha the dialog shows, confirms, and waits for the toast that answers. */
	private static void passCaptcha(String toast) {
		Dialog captcha = waitForCaptcha();
		// Reset before confirming, so that only a toast raised after this point can match.
		ShadowToast.reset();
		((EditText) captcha.findViewById(R.id.code_edit)).setText(AuthCode.getInstance().getCode());
		captcha.findViewById(R.id.code_positive_button).performClick();
		// A correct code closes the dialog at once, before any backend reply arrives.
		assertTrue(!captcha.isShowing());
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}
}
