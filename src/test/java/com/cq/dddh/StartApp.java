/*
 * Drives the app through one scripted run and prints what each screen shows instead of asserting
 * it. It builds the manifest's launcher activity and follows each intent that a screen starts into
 * the next activity. Along the way it registers the DEMO phone through the captcha and SMS-code
 * dialogs, hands the result back to the login screen, logs in and dumps the main tabs. Before
 * reading any dialog, toast or backend record, each step polls for it with waitFor. The helpers
 * start and activityClass turn a started intent back into a running activity by the class name in
 * its component.
 */
package com.cq.dddh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cq.dddh.ui.MainTabsActivity;
import com.cq.dddh.util.AuthCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app from the manifest's launcher through DDDHApplication against the backend
 * stand-in, registers a demo user on the register screen, logs in and prints what each screen shows.
 * Run: mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTest {

	/**
	 * Phone used for the whole run; backend.lastCode, lastSms, user and storedUser all look it up
	 * by this key.
	 */
	private static final String DEMO = "13812345678";

	@Test
	public void start() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// The launcher is built from the class named in the intent rather than a fixed class, so
		// the run follows whatever the manifest declares.
		Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		print("启动页 " + splash.getClass().getSimpleName(), splash.getWindow().getDecorView());
		// The splash starts the next screen itself; waitForStarted yields that intent, and start
		// builds it, which on a fresh install is the disclaimer.
		Activity disclaimer = start(waitForStarted(splash));
		print("首次运行 " + disclaimer.getClass().getSimpleName(), disclaimer.getWindow().getDecorView());
		disclaimer.findViewById(R.id.btn_read_and_accept).performClick();
		Activity login = start(waitForStarted(disclaimer));
		print("登录 " + login.getClass().getSimpleName(), login.getWindow().getDecorView());

		login.findViewById(R.id.btn_reg).performClick();
		// The register screen is built from the very intent login started, so the same regIntent
		// can later be answered back to login with receiveResult.
		Intent regIntent = shadowOf(login).getNextStartedActivity();
		Activity reg = start(regIntent);
		((EditText) reg.findViewById(R.id.et_phone_number)).setText(DEMO);
		reg.findViewById(R.id.send_sms_btn).performClick();
		// The captcha picture is drawn after the dialog appears, so wait for both the dialog and
		// its image drawable before reading the code.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.code_img)).getDrawable() != null);
		Dialog captcha = ShadowDialog.getLatestDialog();
		print("图形验证码", captcha.getWindow().getDecorView());
		((EditText) captcha.findViewById(R.id.code_edit)).setText(AuthCode.getInstance().getCode());
		captcha.findViewById(R.id.code_positive_button).performClick();
		// Confirming sends the SMS through the backend; wait until the backend recorded a code for
		// DEMO and a toast answered before printing both.
		waitFor(() -> backend.lastCode(DEMO) != null && ShadowToast.getTextOfLatestToast() != null);
		System.out.println("短信: " + backend.lastSms(DEMO) + "\n提示: " + ShadowToast.getTextOfLatestToast());
		((EditText) reg.findViewById(R.id.et_phonecode)).setText(backend.lastCode(DEMO));
		print("注册 " + reg.getClass().getSimpleName(), reg.getWindow().getDecorView());
		reg.findViewById(R.id.btn_regbtn).performClick();
		// Registration is done once the backend holds the user and the latest dialog is no longer
		// the captcha, that is, the success notice.
		waitFor(() -> backend.user(DEMO) != null && ShadowDialog.getLatestDialog() != captcha);
		print("注册成功", ShadowDialog.getLatestDialog().getWindow().getDecorView());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_positive).performClick();
		// Robolectric does not pass results between activities by itself, so the register screen's
		// result code is handed to login by hand before login is printed.
		shadowOf(login).receiveResult(regIntent, shadowOf(reg).getResultCode(), null);

		print("登录（已填入）", login.getWindow().getDecorView());
		login.findViewById(R.id.btn_login).performClick();
		MainTabsActivity main = (MainTabsActivity) start(waitForStarted(login));
		// After login the city dialog is read only once the user is stored locally and the latest
		// dialog is showing; its positive button accepts the offered city.
		waitFor(() -> storedUser(DEMO) != null && ShadowDialog.getLatestDialog().isShowing());
		print("定位城市", ShadowDialog.getLatestDialog().getWindow().getDecorView());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_positive).performClick();
		waitFor(() -> true);
		for (Fragment tab : main.getSupportFragmentManager().getFragments())
			print("主页标签 " + tab.getClass().getSimpleName(), tab.getView());
		print("主页底栏", main.findViewById(R.id.tabs_background));
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent i) {
		try {
			// A class missing from the test classpath ends in IllegalStateException wrapping the
			// cause; an intent without a component fails earlier on getComponent().
			return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * setup() creates, starts and resumes the activity, which gets the intent and so sees its
	 * extras.
	 */
	private static Activity start(Intent i) {
		return Robolectric.buildActivity(activityClass(i), i).setup().get();
	}

	/** Prints the visible texts (hints of empty fields in brackets) of a screen. */
	private static void print(String screen, View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		System.out.println("== " + screen + "\n" + sb);
	}

	/**
	 * Depth-first walk. A view that is not VISIBLE skips its whole subtree. Text is trimmed before
	 * the check, so whitespace-only text prints the hint instead: an empty field with hint X
	 * prints as "EditText: [X]". A TextView (buttons and edit fields included) with neither text
	 * nor hint adds nothing.
	 */
	private static void collect(View v, StringBuilder sb) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString().trim(), hint = t.getHint() == null ? "" : t.getHint().toString();
			if (!text.isEmpty() || !hint.isEmpty())
				sb.append("  ").append(v.getClass().getSimpleName()).append(": ")
						.append(text.isEmpty() ? "[" + hint + "]" : text).append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
