package com.cq.dddh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.server.Backend;
import com.cq.dddh.server.UserRoutes;
import com.cq.dddh.ui.LoginActivity;
import com.cq.dddh.ui.MainTabsActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Base of the app's tests: the shared backend stand-in, logging in and waiting for asynchronous answers. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	protected static final Backend backend = Backend.shared();
	/** The password the stand-in gives every registered user. */
	protected static final String PASSWORD = UserRoutes.DEFAULT_PASSWORD;

	/** Runs the main looper until cond holds (network answers arrive on worker threads), or fails after 10 s. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores the Dispatch.json settings as the launcher does. */
	protected static void storeConfig() {
		PreferenceAdapter.saveIP(app(), "127.0.0.1");
		PreferenceAdapter.savePort(app(), backend.port());
		PreferenceAdapter.saveVersion(app(), backend.version);
	}

	/** The Activity that a started, waits until it starts one, and returns its Intent (still queued). */
	protected static Intent waitForStarted(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).peekNextStartedActivity();
	}

	/** Types phone and password into LoginActivity, clicks login and returns the screen. */
	protected static LoginActivity typeLogin(String phone, String password) {
		storeConfig();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_phone_number)).setText(phone);
		((EditText) a.findViewById(R.id.et_pawd)).setText(password);
		a.findViewById(R.id.btn_login).performClick();
		return a;
	}

	/**
	 * Registers phone in the stand-in (password PASSWORD) and logs in through LoginActivity as a user does,
	 * then opens MainTabsActivity (the screen login starts) and waits until its "me" tab has stored the user
	 * (base_user), so the app is logged in as its code keeps it. Returns the main tabs.
	 */
	protected static ActivityController<MainTabsActivity> loginAs(String phone) {
		UserRoutes.addUser(backend, phone);
		LoginActivity login = typeLogin(phone, PASSWORD);
		Intent main = waitForStarted(login);
		if (!MainTabsActivity.class.getName().equals(main.getComponent().getClassName()))
			fail("login started " + main);
		shadowOf(login).getNextStartedActivity();
		ActivityController<MainTabsActivity> c = Robolectric.buildActivity(MainTabsActivity.class, main).setup();
		waitFor(() -> storedUser(phone) != null);
		return c;
	}

	/** The user row the app keeps for phone (base_user), or null. */
	protected static com.cq.dddh.bean.UserBean storedUser(String phone) {
		DBHelper h = new DBHelper(app());
		try {
			return new Main04DB(h.getWritableDatabase()).queryUserBeanByPhone(phone);
		} finally {
			h.close();
		}
	}
}
