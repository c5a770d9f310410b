/*
 * Checks the me tab and the screens reached from it against the backend and the local database
 * tables. Static helpers read widget text, find started intents (next), build activities from
 * intents, seed backend users, write files for camera and crop outputs, find the me-tab fragment
 * and open a Main04DB over a fresh database. Most tests seed their own user by phone, log in
 * through loginAs, then drive clicks and fed-back activity results and wait for the backend, the
 * database or the screen to show the outcome. The password and unknown-user tests undo their
 * changes to the HTTP client's interceptors and to the backend's users.
 */
package com.cq.dddh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.RecentContactBean;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.db.RecentContactDB;
import com.cq.dddh.server.Backend;
import com.cq.dddh.server.UserRoutes;
import com.cq.dddh.ui.*;
import com.cq.dddh.util.OkHttpClientManager;
import com.squareup.okhttp.Interceptor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The "me" tab: profile, head, papers, contacts, password, about, points. */
public class MeJobsTest extends AppTest {

	/**
	 * The cast fails if id names a widget that is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Latest toast text, or null when none has been shown since the last reset.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next Activity a started (earlier ones are dropped) whose class or action is what. */
	static Intent next(Activity a, String what) {
		// Drops non-matching intents from the head of the started queue until a match is at the
		// head; a match has an equal action or a component class name ending in what, so both
		// actions and full class names work.
		waitFor(() -> {
			Intent it;
			while ((it = shadowOf(a).peekNextStartedActivity()) != null && !(what.equals(it.getAction())
					|| it.getComponent() != null && it.getComponent().getClassName().endsWith(what)))
				shadowOf(a).getNextStartedActivity();
			return it != null;
		});
		// Consumes the matched intent, so a later call for the same target needs a new start.
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Runs the activity through setup with it as the launching intent.
	 */
	static <T extends Activity> T open(Class<T> cls, Intent it) {
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/**
	 * Callers add fields to the returned map, as the first test does with points and ratings.
	 */
	static Map<String, Object> user(String phone, String name) {
		UserRoutes.addUser(backend, phone);
		backend.user(phone).put("name", name);
		return backend.user(phone);
	}

	/**
	 * Parent folders are made first because camera and crop outputs may point into folders that do
	 * not exist yet; an IOException is rethrown unchecked so callers need not declare it.
	 */
	static File write(File f, byte[] data) {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return f;
	}

	/**
	 * The fragment must already be attached; the assertion error makes a missing tab fail plainly.
	 */
	static MainTab04 tab04(ActivityController<MainTabsActivity> c) {
		for (Fragment f : c.get().getSupportFragmentManager().getFragments())
			if (f instanceof MainTab04)
				return (MainTab04) f;
		throw new AssertionError("no me tab");
	}

	/**
	 * Each call opens a new helper over a writable database, so checks repeated inside waitFor see
	 * rows written in the meantime.
	 */
	static Main04DB db() {
		return new Main04DB(new DBHelper(app()).getWritableDatabase());
	}

	@Test
	public void meTabShowsProfileStarsAndCachesMyCars() {
		Map<String, Object> u = user("13900001201", "张三");
		// These fields feed the jifen, gzd and credit badge widgets checked below: 30 and 12 show
		// as text, 50 as a drawable.
		u.put("d_money", 30);
		u.put("cr_value", 50);
		u.put("a_rate", 12);
		// One car row for the user; after login it must be copied into the local car list with its
		// plate, length and loads.
		backend.table("cars").add(Backend.row("phone", "13900001201", "carid", 9001, "car", "渝A12345", "cartype", "厢式货车",
				"loads", 2.5, "length", 4.2, "car_photo", ""));
		View v = tab04(loginAs("13900001201")).getView();
		waitFor(() -> "张三".equals(text(v, R.id.tab04_nickName)));
		assertEquals("13900001201", text(v, R.id.tab04_phone));
		assertEquals("30", text(v, R.id.tab04_jifen));
		assertEquals("12", text(v, R.id.tab04_gzd));
		// The credit badge is identified by the drawable resource it was created from.
		assertEquals(R.drawable.xinyudu_liangxingban, shadowOf(v.findViewById(R.id.tab04_xinyudu).getBackground()).getCreatedFromResId());
		waitFor(() -> db().queryMyCarList("13900001201").size() == 1);
		assertEquals("渝A12345", db().queryMyCarList("13900001201").get(0).getCar());
		assertEquals(4.2f, db().queryMyCarList("13900001201").get(0).getLength(), 0);
		assertEquals(2.5f, db().queryMyCarList("13900001201").get(0).getLoads(), 0);
	}

	@Test
	public void meTabLinksOpenTheirScreens() {
		user("13900001202", "李四");
		ActivityController<MainTabsActivity> c = loginAs("13900001202");
		View v = tab04(c).getView();
		// rows and screens are parallel arrays: clicking rows[i] must start screens[i].
		int[] rows = { R.id.gerenxinxi, R.id.my_02rel, R.id.my_03rel, R.id.my_04rel, R.id.my_05rel, R.id.my_06rel, R.id.my_08rel };
		Class<?>[] screens = { PersonalInformation.class, Tab04_RecentContactActivity.class, Tab04_CarInfoActivity.class,
				Tab04_UpdatePasswordActivity.class, Tab04_CompanyInfoActivity.class, Tab04_AboutUsActivity.class, MyPointsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			v.findViewById(rows[i]).performClick();
			assertNotNull(next(c.get(), screens[i].getName()));
		}
	}

	@Test
	public void meTabUploadsAPhotoAsMyHead() {
		user("13900001203", "王五");
		ActivityController<MainTabsActivity> c = loginAs("13900001203");
		Activity a = c.get();
		tab04(c).getView().findViewById(R.id.my_headview).performClick();
		// The head click shows a sheet with from_photo and from_system choices.
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		sheet.findViewById(R.id.from_photo).performClick();
		Intent pick = next(a, Intent.ACTION_PICK);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = next(a, "com.android.camera.action.CROP");
		byte[] photo = { 1, 2, 3, 4 };
		// The crop writes to the output URI it was given, so the photo bytes are written there
		// before the result is returned.
		write(new File(((Uri) crop.getParcelableExtra("output")).getPath()), photo);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The upload runs asynchronously; once headUrl is set, the stored file must hold exactly
		// those bytes.
		waitFor(() -> !"".equals(backend.user("13900001203").get("headUrl")));
		assertArrayEquals(photo, backend.files.get(backend.user("13900001203").get("headUrl")));
		// String.valueOf turns a null head URL into text, so the wait keeps polling instead of
		// throwing.
		waitFor(() -> String.valueOf(db().queryUserBeanByPhone("13900001203").getHeadUrl()).startsWith("doc/user/"));
	}

	@Test
	public void builtInHeadIsUploadedFromTheChoice() {
		user("13900001204", "赵六");
		ActivityController<MainTabsActivity> c = loginAs("13900001204");
		tab04(c).getView().findViewById(R.id.my_headview).performClick();
		// The built-in choice on the me tab only has to start the chooser; the selection itself is
		// driven from PersonalInformation.
		ShadowDialog.getLatestDialog().findViewById(R.id.from_system).performClick();
		assertNotNull(next(c.get(), Tab04_ChooseHeadActivity.class.getName()));
		PersonalInformation p = Robolectric.setupActivity(PersonalInformation.class);
		p.findViewById(R.id.personalinfor_head).performClick();
		Intent it = next(p, Tab04_ChooseHeadActivity.class.getName());
		Tab04_ChooseHeadActivity h = open(Tab04_ChooseHeadActivity.class, it);
		GridView grid = (GridView) h.findViewById(R.id.tab04_gridView);
		waitFor(() -> grid.getChildCount() > 2);
		// The third grid cell is chosen; the last check expects it to show as head3.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		h.findViewById(R.id.tab04_choosehead_ok).performClick();
		waitFor(h::isFinishing);
		// The chooser finishes with code 4 and a true ok? extra, having set headUrl and left no
		// head_cache.jpg in external storage.
		assertEquals(4, shadowOf(h).getResultCode());
		assertTrue(shadowOf(h).getResultIntent().getBooleanExtra("ok?", false));
		assertFalse("".equals(backend.user("13900001204").get("headUrl")));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "com.cq.dddh/head/head_cache.jpg").exists());
		// Passing that result to PersonalInformation updates its head image.
		shadowOf(p).receiveResult(it, 4, shadowOf(h).getResultIntent());
		assertEquals(R.drawable.head3, shadowOf(((ImageView) p.findViewById(R.id.personalinfor_head)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void logoutGoesBackToLogin() {
		user("13900001205", "孙七");
		ActivityController<MainTabsActivity> c = loginAs("13900001205");
		tab04(c).getView().findViewById(R.id.exit_button).performClick();
		assertNotNull(next(c.get(), LoginActivity.class.getName()));
		assertTrue(c.get().isFinishing());
		// Logout clears the stored login flag as well as returning to the login screen.
		assertFalse(DDDHApplication.spf.getBoolean("login", false));
	}

	@Test
	public void profilePageOpensItsScreensAndAChangeReloadsTheMeTab() {
		user("13900001206", "周八");
		ActivityController<MainTabsActivity> c = loginAs("13900001206");
		View v = tab04(c).getView();
		v.findViewById(R.id.gerenxinxi).performClick();
		Intent pi = next(c.get(), PersonalInformation.class.getName());
		PersonalInformation p = open(PersonalInformation.class, pi);
		assertEquals("13900001206", text(p, R.id.person_phone));
		assertEquals("周八", text(p, R.id.person_name));
		p.findViewById(R.id.personalinfor_erweima).performClick();
		assertNotNull(next(p, MyQrcodeActivity.class.getName()));
		p.findViewById(R.id.person_name).performClick();
		Intent info = next(p, Tab04_MyInfomationActivity.class.getName());
		backend.user("13900001206").put("name", "周老八");
		// Even a cancelled info edit makes PersonalInformation finish with 1111, and handing 1111
		// to the main activity reloads the tab from the backend, which now holds the new name.
		shadowOf(p).receiveResult(info, Activity.RESULT_CANCELED, null);
		assertEquals(1111, shadowOf(p).getResultCode());
		shadowOf(c.get()).receiveResult(pi, 1111, null);
		waitFor(() -> "周老八".equals(text(v, R.id.tab04_nickName)));
	}

	@Test
	public void myInformationIsEditedLocallyAndOnTheServer() {
		user("13900001207", "吴九");
		ActivityController<MainTabsActivity> c = loginAs("13900001207");
		Tab04_MyInfomationActivity m = Robolectric.setupActivity(Tab04_MyInfomationActivity.class);
		assertEquals("吴九", text(m, R.id.tab04_myname_2));
		// Saving with an empty nickname is refused first.
		m.findViewById(R.id.btn_updatemyinfomation).performClick();
		assertEquals("请输入昵称", toast());
		((EditText) m.findViewById(R.id.tab04_mynickname_2)).setText("小吴");
		((EditText) m.findViewById(R.id.tab04_myfolk_2)).setText("汉");
		((EditText) m.findViewById(R.id.tab04_myaddress_2)).setText("重庆市渝北区");
		m.findViewById(R.id.tab04_mysex_2).performClick();
		// The sex picker's second item is 女.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", text(m, R.id.tab04_mysex_2));
		m.findViewById(R.id.btn_updatemyinfomation).performClick();
		waitFor(() -> "修改成功".equals(toast()));
		assertEquals("小吴", backend.user("13900001207").get("nickName"));
		assertEquals("重庆市渝北区", backend.user("13900001207").get("address"));
		// storedUser reads the local profile, which must carry the same edits.
		assertEquals("女", storedUser("13900001207").getSex());
		assertEquals("小吴", storedUser("13900001207").getNickName());
		m.findViewById(R.id.navigation_right_button).performClick();
		assertNotNull(next(m, Tab04_MyCertificatesActivity.class.getName()));
		// back on the me tab, which reloads: the stored profile stays one row with its fields
		backend.user("13900001207").put("name", "吴老九");
		// 1111 is the code that reloads the me tab, as in the profile test; the local edits must
		// survive that reload.
		tab04(c).onActivityResult(0, 1111, null);
		waitFor(() -> "吴老九".equals(text(tab04(c).getView(), R.id.tab04_nickName)));
		Tab04_MyInfomationActivity again = Robolectric.setupActivity(Tab04_MyInfomationActivity.class);
		assertEquals("小吴", text(again, R.id.tab04_mynickname_2));
		assertEquals("女", text(again, R.id.tab04_mysex_2));
		// Reset so the wait sees a toast from this save and not the earlier identical one.
		ShadowToast.reset();
		again.findViewById(R.id.btn_updatemyinfomation).performClick();
		waitFor(() -> toast() != null);
		assertEquals("修改成功", toast());
		// Saving unchanged fields again sends the stored sex to the server.
		assertEquals("女", backend.user("13900001207").get("sex"));
	}

	@Test
	public void myInformationWithoutALocalCopyComesFromTheServer() {
		user("13900001208", "郑十").put("nickName", "老郑");
		loginAs("13900001208");
		// The local row is removed so the screen must fetch the profile from the server and store
		// it again.
		db().deleteUserBean(storedUser("13900001208"));
		Tab04_MyInfomationActivity m = Robolectric.setupActivity(Tab04_MyInfomationActivity.class);
		waitFor(() -> "老郑".equals(text(m, R.id.tab04_mynickname_2)));
		assertEquals("老郑", storedUser("13900001208").getNickName());
	}

	/**
	 * Goes through camera capture and then crop, writing data to each step's output file before
	 * returning RESULT_OK.
	 */
	private static void uploadCertificate(Tab04_MyCertificatesActivity m, byte[] data) {
		m.findViewById(R.id.tab04_add_mycertificates_btn2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.from_camera).performClick();
		Intent shot = next(m, "android.media.action.IMAGE_CAPTURE");
		write(new File(((Uri) shot.getParcelableExtra("output")).getPath()), data);
		shadowOf(m).receiveResult(shot, Activity.RESULT_OK, null);
		Intent crop = next(m, "com.android.camera.action.CROP");
		write(new File(((Uri) crop.getParcelableExtra("output")).getPath()), data);
		shadowOf(m).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void certificatesAreAddedShownAndDeleted() {
		user("13900001209", "钱一");
		loginAs("13900001209");
		Tab04_MyCertificatesActivity m = Robolectric.setupActivity(Tab04_MyCertificatesActivity.class);
		// With no certificates the screen toasts; once pages exist, tab04_page_msg reads
		// current/total.
		waitFor(() -> "暂无证件".equals(toast()));
		uploadCertificate(m, new byte[] { 9, 9 });
		waitFor(() -> "1/1".equals(text(m, R.id.tab04_page_msg)));
		uploadCertificate(m, new byte[] { 8, 8 });
		waitFor(() -> "1/2".equals(text(m, R.id.tab04_page_msg)));
		assertEquals(2, backend.find("user_annex", "phone", "13900001209").size());
		// btn1 deletes the shown certificate once the tips dialog is confirmed; the first page
		// shown is the first upload, so {8, 8} remains.
		m.findViewById(R.id.tab04_add_mycertificates_btn1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_positive).performClick();
		waitFor(() -> "1/1".equals(text(m, R.id.tab04_page_msg)));
		assertEquals(1, backend.find("user_annex", "phone", "13900001209").size());
		assertArrayEquals(new byte[] { 8, 8 }, backend.files.get(backend.find("user_annex", "phone", "13900001209").get(0).get("url")));
	}

	@Test
	public void certificateDeletedAfterAReloadIsTheOneShown() {
		user("13900001217", "钱三");
		loginAs("13900001217");
		Tab04_MyCertificatesActivity m = Robolectric.setupActivity(Tab04_MyCertificatesActivity.class);
		waitFor(() -> "暂无证件".equals(toast()));
		// Uploads one-byte certificates 1, 2 and 3; the page label's total follows each upload.
		for (byte b = 1; b <= 3; b++) {
			uploadCertificate(m, new byte[] { b });
			String page = "1/" + b;
			waitFor(() -> page.equals(text(m, R.id.tab04_page_msg)));
		}
		((ViewPager) m.findViewById(R.id.tab04_mycertificates_img)).setCurrentItem(2);
		m.findViewById(R.id.tab04_add_mycertificates_btn1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_positive).performClick();
		waitFor(() -> "1/2".equals(text(m, R.id.tab04_page_msg)));
		m.findViewById(R.id.tab04_add_mycertificates_btn1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_positive).performClick();
		waitFor(() -> "1/1".equals(text(m, R.id.tab04_page_msg)));
		assertArrayEquals(new byte[] { 2 }, backend.files.get(backend.find("user_annex", "phone", "13900001217").get(0).get("url")));
	}

	@Test
	public void certificatesOfAnUnknownUserFailVisibly() {
		user("13900001210", "钱二");
		loginAs("13900001210");
		// With the backend user gone the certificate request fails and must toast; finally re-adds
		// the user even when the wait fails.
		backend.users.remove("13900001210");
		try {
			Robolectric.setupActivity(Tab04_MyCertificatesActivity.class);
			waitFor(() -> "获取证件失败".equals(toast()));
		} finally {
			UserRoutes.addUser(backend, "13900001210");
		}
	}

	/**
	 * The owner phone is fixed to the test's user; header is the index letter and the Chinese
	 * header is the first character of name.
	 */
	private static RecentContactBean contact(String name, String header, String phone, int star) {
		RecentContactBean r = new RecentContactBean();
		r.setPhone("13900001211");
		r.setLink_name(name);
		r.setName_header(header);
		r.setName_header_chinese(name.substring(0, 1));
		r.setLink_phone(phone);
		r.setRemark("货主");
		r.setLink_time("2024-01-01 10:00");
		r.setStar_flag(star);
		return r;
	}

	@Test
	public void recentContactsAreGroupedStarredDialledAndDeleted() {
		user("13900001211", "陈一");
		loginAs("13900001211");
		RecentContactDB rc = new RecentContactDB(new DBHelper(app()).getWritableDatabase());
		rc.addRecentContact(contact("张三", "Z", "13900002001", 0));
		rc.addRecentContact(contact("李四", "L", "13900002002", 1));
		rc.addRecentContact(contact("赵五", "Z", "13900002003", 0));
		Tab04_RecentContactActivity r = Robolectric.setupActivity(Tab04_RecentContactActivity.class);
		ListView groups = (ListView) r.findViewById(R.id.recentcontact_listview);
		assertEquals(3, groups.getCount()); // "@", "Z" and the footer
		assertEquals("3位联系人", text(r, R.id.recentcontact_count));
		View z = groups.getAdapter().getView(1, null, groups);
		assertEquals("Z", text(z, R.id.rencentcontact_header_english));
		ListView zs = (ListView) z.findViewById(R.id.recentcontact_item_listview);
		assertEquals(2, zs.getCount());
		// The order inside a letter group is not fixed, so the first contact's index is looked up.
		int zhang = "张三".equals(((RecentContactBean) zs.getItemAtPosition(0)).getLink_name()) ? 0 : 1;
		zs.performItemClick(null, zhang, zhang);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("张三", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
		// Dial and message start ACTION_DIAL and ACTION_SENDTO with tel: and smsto: URIs for the
		// contact's number.
		d.findViewById(R.id.dialog_ll_phone).performClick();
		assertEquals(Uri.parse("tel:13900002001"), next(r, Intent.ACTION_DIAL).getData());
		zs.performItemClick(null, zhang, zhang);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ll_message).performClick();
		assertEquals(Uri.parse("smsto:13900002001"), next(r, Intent.ACTION_SENDTO).getData());
		zs.performItemClick(null, 1 - zhang, 1 - zhang);
		// Starring the other Z contact raises the starred group to two entries.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ll_star).performClick();
		assertEquals("操作成功", toast());
		View star = groups.getAdapter().getView(0, null, groups);
		assertEquals(2, ((ListView) star.findViewById(R.id.recentcontact_item_listview)).getCount()); // 李四, 赵五
		zs.performItemClick(null, zhang, zhang);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ll_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_positive).performClick();
		// Deleting needs a second confirmation and drops the contact from the local table and from
		// the count label.
		assertEquals(2, rc.queryMyRecentContact("13900001211").size());
		assertEquals("2位联系人", text(r, R.id.recentcontact_count));
	}

	@Test
	public void passwordIsChangedAndOnlyTheNewOneLogsIn() {
		user("13900001212", "冯一");
		ActivityController<MainTabsActivity> c = loginAs("13900001212");
		// A thread-safe list because the interceptor adds from the HTTP client's threads while the
		// test thread reads.
		List<String> urls = new CopyOnWriteArrayList<String>();
		Interceptor record = chain -> {
			urls.add(chain.request().urlString());
			return chain.proceed(chain.request());
		};
		OkHttpClientManager.getInstance().getOkHttpClient().interceptors().add(record);
		Tab04_UpdatePasswordActivity u = Robolectric.setupActivity(Tab04_UpdatePasswordActivity.class);
		String newPassword = "6&5#4+3%21"; // characters that a URL gives meaning to
		// Each try is refused differently: empty old password, mismatched new passwords, and a
		// wrong old password that the server answers with the message stored under 203.
		String[][] tries = { { "", "a", "a", "请输入旧密码" }, { PASSWORD, newPassword, "654320", "两次密码不一致" },
				{ "000000", newPassword, newPassword, DDDHApplication.jniCallBackParam.get("203") } };
		for (String[] t : tries) {
			((EditText) u.findViewById(R.id.et_old_pwd)).setText(t[0]);
			((EditText) u.findViewById(R.id.et_new_pwd)).setText(t[1]);
			((EditText) u.findViewById(R.id.et_new_pwd_2)).setText(t[2]);
			// Reset so each wait matches only the toast from this click.
			ShadowToast.reset();
			u.findViewById(R.id.btn_updatepassword).performClick();
			waitFor(() -> t[3].equals(toast()));
		}
		((EditText) u.findViewById(R.id.et_old_pwd)).setText(PASSWORD);
		u.findViewById(R.id.btn_updatepassword).performClick();
		waitFor(u::isFinishing);
		OkHttpClientManager.getInstance().getOkHttpClient().interceptors().remove(record);
		assertTrue(urls.toString().contains("updatePassword"));
		// The new password must not appear as a pwd query parameter in any recorded URL.
		assertFalse(urls.toString(), urls.toString().contains("pwd="));
		assertEquals(newPassword, PreferenceAdapter.loadLoginPassWord(app()));
		tab04(c).getView().findViewById(R.id.exit_button).performClick();
		assertNotNull(next(c.get(), LoginActivity.class.getName()));
		ShadowToast.reset();
		// After logout the old password is refused and starts nothing, while the new one reaches
		// the main tabs.
		LoginActivity old = typeLogin("13900001212", PASSWORD);
		waitFor(() -> "密码错误".equals(toast()));
		assertEquals(null, shadowOf(old).peekNextStartedActivity());
		assertNotNull(next(typeLogin("13900001212", newPassword), MainTabsActivity.class.getName()));
	}

	@Test
	public void aboutDialsChecksTheStoredVersionAndDownloadsAnUpdate() throws Exception {
		user("13900001213", "蒋一");
		loginAs("13900001213");
		Tab04_AboutUsActivity a = Robolectric.setupActivity(Tab04_AboutUsActivity.class);
		a.findViewById(R.id.callus_cq_1).performClick();
		assertEquals(Uri.parse("tel:00000000001"), next(a, Intent.ACTION_DIAL).getData());
		a.findViewById(R.id.tab04_aboutus_ll_jcgx).performClick();
		assertEquals("您当前的版本已是最新版本", toast());
		// The download URL is built on the base taken from the dddh.http_web system property.
		String apk = System.getProperty("dddh.http_web") + "download_app/downloadApp.do";
		// With this stored version string the check offers an update; the first '#' field is shown
		// in the dialog and names the saved file.
		PreferenceAdapter.saveVersion(app(), "2.0#17#" + apk);
		a.findViewById(R.id.tab04_aboutus_ll_jcgx).performClick();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) notice.findViewById(R.id.tv_tips_message)).getText().toString().startsWith("更新版本:2.0"));
		notice.findViewById(R.id.btn_tips_positive).performClick();
		Intent install = next(a, Intent.ACTION_VIEW);
		File saved = new File(install.getData().getPath());
		// The saved file is named after the version with a fixed suffix.
		assertEquals("2.0YDSP.apk", saved.getName());
		assertTrue(saved.length() > 0);
		a.findViewById(R.id.tv_sytkhzc).performClick();
		Tab04_AboutUsProActivity pro = open(Tab04_AboutUsProActivity.class, next(a, Tab04_AboutUsProActivity.class.getName()));
		// Opened from About, the terms page hides its accept button and loads the bundled pro.html
		// asset.
		assertEquals(View.GONE, pro.findViewById(R.id.btn_read_and_accept).getVisibility());
		assertEquals("file:///android_asset/pro.html", shadowOf((android.webkit.WebView) pro.findViewById(R.id.webview_pro)).getLastLoadedUrl());
		assertTrue(new String(readAll(app().getAssets().open("pro.html")), "UTF-8").contains("免责声明"));
	}

	static byte[] readAll(java.io.InputStream in) throws IOException {
		// The stream is closed when the try ends; readAllBytes needs Java 9 or later.
		try (in) {
			return in.readAllBytes();
		}
	}

	@Test
	public void aboutDownloadsAnUpdateOfUnknownSizeTwice() {
		String apk = System.getProperty("dddh.http_web") + "download_app/downloadApp.do";
		PreferenceAdapter.saveVersion(app(), "2.0#0#" + apk); // no size, as in the backend's own config
		Tab04_AboutUsActivity a = Robolectric.setupActivity(Tab04_AboutUsActivity.class);
		// Repeating the download checks that it still yields a non-empty file after a first one.
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.tab04_aboutus_ll_jcgx).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_positive).performClick();
			assertTrue(new File(next(a, Intent.ACTION_VIEW).getData().getPath()).length() > 0);
		}
	}

	@Test
	public void disclaimerIsAcceptedOrOnlyLookedAt() {
		Tab_04_DisclaimerActivity look = open(Tab_04_DisclaimerActivity.class,
				new Intent(app(), Tab_04_DisclaimerActivity.class).putExtra("just_look", true));
		assertEquals(View.GONE, look.findViewById(R.id.btn_read_and_accept).getVisibility());
		Tab_04_DisclaimerActivity d = Robolectric.setupActivity(Tab_04_DisclaimerActivity.class);
		d.findViewById(R.id.btn_read_and_accept).performClick();
		assertTrue(d.isFinishing());
		// Opened without extras, the terms page shows accept, which leads to login and clears the
		// first-run flag.
		Tab04_AboutUsProActivity first = Robolectric.setupActivity(Tab04_AboutUsProActivity.class);
		first.findViewById(R.id.btn_read_and_accept).performClick();
		assertNotNull(next(first, LoginActivity.class.getName()));
		assertFalse(PreferenceAdapter.loadAppRunFirstFlag(app()));
	}

	@Test
	public void myPointsListTheRewards() {
		user("13900001214", "沈一");
		user("13900001215", "沈二");
		// The row's spreadphone is the logged-in user, so that user gets one 10-point reward
		// naming the referred phone and the backend's d_money becomes 10.
		backend.table("spread").add(Backend.row("phone", "13900001215", "spreadphone", "13900001214", "time", Backend.now()));
		loginAs("13900001214");
		MyPointsActivity p = Robolectric.setupActivity(MyPointsActivity.class);
		ListView l = (ListView) p.findViewById(R.id.list_mypoints);
		waitFor(() -> l.getAdapter() != null);
		assertEquals(1, l.getAdapter().getCount());
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("10", text(row, R.id.detail_money));
		assertEquals("推荐好友13900001215", text(row, R.id.detail_describe));
		assertEquals(10, backend.user("13900001214").get("d_money"));
	}

	@Test
	public void myPointsOfNobodyAreEmpty() {
		user("13900001216", "沈三");
		loginAs("13900001216");
		MyPointsActivity p = Robolectric.setupActivity(MyPointsActivity.class);
		// With no records the screen toasts, and the list's adapter is set but empty.
		waitFor(() -> "暂无积分记录".equals(toast()));
		assertEquals(0, ((ListView) p.findViewById(R.id.list_mypoints)).getAdapter().getCount());
	}
}
