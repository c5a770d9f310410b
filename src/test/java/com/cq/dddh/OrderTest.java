package com.cq.dddh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cq.dddh.server.OrderRoutes;
import com.cq.dddh.server.UserRoutes;
import com.cq.dddh.ui.MainTabsActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** What the goods-publish and my-orders tests share: approved users, goods in the store, finding views. */
public abstract class OrderTest extends AppTest {

	/** Registers phone as an approved user named name in the stand-in. */
	protected static Map<String, Object> approved(String phone, String name) {
		UserRoutes.addUser(backend, phone);
		Map<String, Object> u = backend.user(phone);
		u.put("sfzFlag", 1);
		u.put("usingFlag", 1);
		u.put("name", name);
		return u;
	}

	/** Logs in as an approved user and returns the main tabs. */
	protected static MainTabsActivity login(String phone) {
		approved(phone, "用户" + phone.substring(7));
		waitFor(() -> DDDHApplication.getInstance().getBingder() != null);
		return loginAs(phone).get();
	}

	/** Stores a goods row of owner (status 1 open, 2 carried by carrier) as published goods. */
	protected static Map<String, Object> goods(String owner, int price, String carrier, String begin) {
		Map<String, Object> g = OrderRoutes.goods(backend, backend.user(owner), "重货(吨)", price);
		g.put("begin_address", begin);
		g.put("end_address", "解放碑");
		g.put("begin_lat", 29.61);
		g.put("begin_lng", 106.55);
		g.put("end_lat", 29.563);
		g.put("end_lng", 106.584);
		g.put("mileage", "8000");
		if (carrier != null) {
			g.put("status", 2);
			g.put("carryphone", carrier);
			g.put("carryname", backend.user(carrier).get("name"));
			g.put("suretime", g.get("releasetime"));
		}
		backend.table("goods").add(g);
		return g;
	}

	protected static void idle(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static ListView list(Activity a, int hfId) {
		return list(a.getWindow().getDecorView(), hfId);
	}

	/** The TextViews under root whose text is t. */
	protected static View find(View root, String t) {
		if (root instanceof TextView && t.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), t);
				if (v != null)
					return v;
			}
		return null;
	}

	/** Clicks the view showing t (or its nearest clickable parent) in the newest showing dialog holding it. */
	protected static void clickInDialog(String t) {
		waitFor(() -> dialogWith(t) != null);
		View v = find(dialogWith(t).getWindow().getDecorView(), t);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Dialog dialogWith(String t) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && find(shown.get(i).getWindow().getDecorView(), t) != null)
				return shown.get(i);
		return null;
	}

	/** The newest showing dialog of a type. */
	protected static <T extends Dialog> T dialog(Class<T> type) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (type.isInstance(shown.get(i)) && shown.get(i).isShowing())
				return type.cast(shown.get(i));
		return null;
	}

	/** The list of an HFListView. */
	protected static ListView list(View root, int hfId) {
		return (ListView) root.findViewById(hfId).findViewById(R.id.listview);
	}

	/** Lays out a list so that its rows exist, and returns row i. */
	protected static View row(ListView l, int i) {
		l.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 720, 4000);
		return l.getChildAt(i);
	}

	/** Starts the Activity that a started for a result, and hands its result back to a. */
	protected static <T extends Activity> T open(Activity a, Class<T> type) {
		Intent i = shadowOf(a).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(type, i).setup().get();
	}

	protected static void returnResult(Activity from, Activity to) {
		Intent i = shadowOf(to).getNextStartedActivityForResult().intent;
		shadowOf(to).receiveResult(i, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}
}
