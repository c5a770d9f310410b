/*
 * Shows the logged-in user's profile as stored locally and sends taps on it to the editing
 * screens. onCreate opens a writable database that stays open until onDestroy. showUser reads the
 * user by the login phone through Main04DB and fills the views. Returning from the head choice or
 * from the profile editor sets this screen's result to 1111, and then either redraws the head from
 * the chosen built-in image or rereads the whole user.
 */
package com.cq.dddh.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.UserBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.util.Utiles;

/**
 * The "me" tab's profile page, from the locally kept user (base_user): head, phone, name, sex, ID
 * number and its check, experience and credit values, ID card images. The head opens the avatar
 * choice, the QR icon my QR code, the name and sex rows the editable profile. A change returns
 * result 1111, on which MainTab04 reloads the profile.
 */
public class PersonalInformation extends BaseActivity implements View.OnClickListener {
	/**
	 * One request code for both the head choice and the profile editor; onActivityResult tells
	 * them apart by resultCode.
	 */
	private static final int CHANGE_PROFILE = 1;

	private Main04DB main04DB;
	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_information);
		((TextView) findViewById(R.id.title_text)).setText("个人信息");
		// The database is kept open because showUser reads it again after each edit; onDestroy
		// closes it.
		db = new DBHelper(this).getWritableDatabase();
		main04DB = new Main04DB(db);
		for (int id : new int[] { R.id.personalinfor_head, R.id.personalinfor_erweima, R.id.person_name, R.id.person_sex }) {
			findViewById(id).setOnClickListener(this);
		}
		showUser();
	}

	private void showUser() {
		UserBean user = main04DB.queryUserBeanByPhone(PreferenceAdapter.loadLoginAccount(this));
		if (user == null) {
			// With no stored user for the phone, every view keeps its layout default.
			return;
		}
		((TextView) findViewById(R.id.person_phone)).setText(user.getPhone());
		((TextView) findViewById(R.id.person_name)).setText(user.getName());
		((TextView) findViewById(R.id.person_sex)).setText(user.getSex());
		((TextView) findViewById(R.id.person_idcard)).setText(user.getSfz());
		((TextView) findViewById(R.id.person_exp)).setText(user.getE_value() + "");
		((TextView) findViewById(R.id.person_xinyongzhi)).setText(user.getCr_value() + "");
		// Only sfzFlag 1 counts as verified; 0 or any other value shows the unverified mark
		// instead.
		findViewById(R.id.user_renzheng).setVisibility(user.getSfzFlag() == 1 ? View.VISIBLE : View.GONE);
		findViewById(R.id.user_weirenzheng).setVisibility(user.getSfzFlag() == 1 ? View.GONE : View.VISIBLE);
		Utiles.imageLoaderDisplayHeadImage(this, 360, SystemConstant.HTTP_HEAD + user.getHeadUrl(),
				(ImageView) findViewById(R.id.personalinfor_head), null);
		// An ID image is loaded only for a non-empty path; otherwise that view keeps its layout
		// image.
		if (user.getSfzurl_one() != null && user.getSfzurl_one().length() > 0) {
			Utiles.imageLoaderDisplayImage(this, 0, SystemConstant.HTTP_HEAD + user.getSfzurl_one(),
					(ImageView) findViewById(R.id.sfz_front), null);
		}
		if (user.getSfzurl_two() != null && user.getSfzurl_two().length() > 0) {
			Utiles.imageLoaderDisplayImage(this, 0, SystemConstant.HTTP_HEAD + user.getSfzurl_two(),
					(ImageView) findViewById(R.id.sfz_verso), null);
		}
	}

	@Override
	protected void onDestroy() {
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.personalinfor_head:
			startActivityForResult(new Intent(this, Tab04_ChooseHeadActivity.class), CHANGE_PROFILE);
			break;
		case R.id.personalinfor_erweima:
			startActivity(new Intent(this, MyQrcodeActivity.class));
			break;
		// The name and sex rows, and any other id that reaches here, open the editable profile.
		default:
			startActivityForResult(new Intent(this, Tab04_MyInfomationActivity.class), CHANGE_PROFILE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CHANGE_PROFILE) {
			// Set whatever the result code, even on cancel, so the caller reloads after every
			// visit to either screen.
			setResult(1111);
			if (resultCode == 4) // a built-in head, uploaded: base_user gets its URL when the me tab reloads
				((ImageView) findViewById(R.id.personalinfor_head)).setImageResource(Tab04_ChooseHeadActivity.checked_item_temp.getImgResID());
			else
				showUser();
		}
	}
}
