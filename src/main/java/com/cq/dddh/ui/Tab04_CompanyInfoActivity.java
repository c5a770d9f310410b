/*
 * Loads, shows and edits the logged-in user's company. loadCompany fetches the company, and
 * showCompany copies it into the form and into fields that hold the address parts, ids,
 * coordinates, lines and pickup points. Those fields are what the address, line and point screens
 * receive and what saveCompany posts. Results from those screens update the fields or run
 * loadCompany again, a picked image is copied to a file and uploaded, and Reply turns each server
 * reply into a toast. When no company comes back, the screen replaces itself with
 * Tab04_HasNoCompanyActivity.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.CompanyLineBean;
import com.cq.dddh.bean.CompanyPointBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.OkHttpClientManager.Param;
import com.cq.dddh.util.Utiles;
import com.squareup.okhttp.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * "公司资料" of the "me" tab: my company (QUERY_MY_COMANPY) with its logo, name, link man, phone,
 * remark, address, lines and pickup points. The address, lines and points are edited in their own
 * screens; "保存" posts the rest (UPDATE_MY_COMPANY); a picked logo is uploaded at once
 * (UPLOAD_ANNEX_COMANY_LOGO). Without a company the proof upload (Tab04_HasNoCompanyActivity) opens.
 */
public class Tab04_CompanyInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes, each matched in onActivityResult with the result code its screen returns on
	 * success.
	 */
	private static final int REQ_ADDRESS = 1, REQ_LINE = 2, REQ_POINT = 3, REQ_LOGO = 4;
	/** Result codes of the address, line and pickup-point screens. */
	private static final int RESULT_ADDRESS = 3, RESULT_LINE = 4, RESULT_POINT = 5;

	private EditText et_companyname, et_linkman, et_phone, et_remark;
	private TextView company_address, company_line, company_quhuo;
	private ImageView company_logo;

	/**
	 * Set only by showCompany and by the address result; until the first load completes they hold
	 * 0 or null.
	 */
	private int companyid, province_id, city_id, county_id;
	private String province_name, city_name, county_name, detail_address;
	private double lat, lng;
	/**
	 * Refilled on every load and handed whole to the line and point screens.
	 */
	private ArrayList<CompanyLineBean> linelist = new ArrayList<CompanyLineBean>();
	private ArrayList<CompanyPointBean> pointlist = new ArrayList<CompanyPointBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_04_companyinfo);
		((TextView) findViewById(R.id.title_text)).setText("公司资料");
		TextView save = (TextView) findViewById(R.id.navigation_right_button);
		save.setText("保存");
		et_companyname = (EditText) findViewById(R.id.et_companyname);
		et_linkman = (EditText) findViewById(R.id.et_linkman);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_remark = (EditText) findViewById(R.id.et_remark);
		company_address = (TextView) findViewById(R.id.company_address);
		company_line = (TextView) findViewById(R.id.company_line);
		company_quhuo = (TextView) findViewById(R.id.company_quhuo);
		company_logo = (ImageView) findViewById(R.id.company_logo);
		for (View v : new View[] { save, company_logo, findViewById(R.id.rel_company_address),
				findViewById(R.id.rel_company_line), findViewById(R.id.rel_company_quhuo) }) {
			v.setOnClickListener(this);
		}
		loadCompany();
	}

	private void loadCompany() {
		String url = SystemConstant.URL.QUERY_MY_COMANPY + "?phone=" + PreferenceAdapter.loadLoginAccount(this);
		OkHttpClientManager.getInstance().getGetDelegate().getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(Tab04_CompanyInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				JSONObject company = null;
				try {
					JSONObject jo = new JSONObject(response);
					if (jo.optInt("result_code", -1) == 0) {
						company = jo.optJSONObject("result_msg");
					}
					// Only a company object under result_code 0 is shown; any other reply falls
					// through to the no-company path.
					if (company != null) {
						showCompany(company);
						// The return skips the redirect below; if showCompany throws partway, the
						// catch lets the redirect run.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// No company yet: its proof has to be uploaded for audit first.
				startActivity(new Intent(Tab04_CompanyInfoActivity.this, Tab04_HasNoCompanyActivity.class));
				// finish makes the upload screen replace this one instead of stacking on it.
				finish();
			}
		});
	}

	/**
	 * Throws when an entry of linelist or pointlist is not a JSON object, and loadCompany then
	 * treats the company as missing.
	 */
	private void showCompany(JSONObject o) throws Exception {
		companyid = o.optInt("companyid");
		province_id = o.optInt("provinceid");
		city_id = o.optInt("cityid");
		county_id = o.optInt("countyid");
		province_name = o.optString("province");
		city_name = o.optString("city");
		county_name = o.optString("county");
		detail_address = o.optString("address");
		// Missing coordinates become 0.
		lat = o.optDouble("lat", 0);
		lng = o.optDouble("lng", 0);
		et_companyname.setText(o.optString("company"));
		et_linkman.setText(o.optString("linker"));
		et_phone.setText(o.optString("linkphone"));
		et_remark.setText(o.optString("remark"));
		showAddress();
		String logo = o.optString("logo_url");
		// optString gives "" for a missing logo_url, so no image load is started then.
		if (logo.length() > 0) {
			Utiles.imageLoaderDisplayImage(this, 5, SystemConstant.HTTP_HEAD + logo, company_logo, null);
		}
		// Cleared first because loadCompany runs again after line, point and logo changes; without
		// this the entries would be appended twice.
		linelist.clear();
		JSONArray lines = o.optJSONArray("linelist");
		for (int i = 0; lines != null && i < lines.length(); i++) {
			JSONObject l = lines.getJSONObject(i);
			CompanyLineBean line = new CompanyLineBean();
			line.setProvinceid(l.optInt("provinceid"));
			line.setProvinceName(l.optString("province"));
			line.setCityid(l.optInt("cityid"));
			line.setCityName(l.optString("city"));
			line.setCountyid(l.optInt("countyid"));
			line.setCountyName(l.optString("county"));
			linelist.add(line);
		}
		pointlist.clear();
		JSONArray points = o.optJSONArray("pointlist");
		for (int i = 0; points != null && i < points.length(); i++) {
			JSONObject p = points.getJSONObject(i);
			CompanyPointBean point = new CompanyPointBean();
			// Each point takes the company's own id rather than a value from its JSON.
			point.setCompanyid(companyid + "");
			point.setPointname(p.optString("pointname"));
			point.setLinkphone(p.optString("linkphone"));
			point.setAddress(p.optString("address"));
			pointlist.add(point);
		}
		// Summary counts, e.g. 3 lines and 2 points show "3条线路" and "2个取货点".
		company_line.setText(linelist.size() + "条线路");
		company_quhuo.setText(pointlist.size() + "个取货点");
	}

	private void showAddress() {
		// Joins province, city, county and the detail address with no separator.
		company_address.setText(province_name + city_name + county_name + detail_address);
	}

	/**
	 * Closes a stream for the finally block below, skipping null and logging any failure instead
	 * of throwing.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.navigation_right_button:
			saveCompany();
			break;
		case R.id.company_logo:
			// Asks a gallery app for an image from external media; the pick comes back under
			// REQ_LOGO.
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQ_LOGO);
			break;
		case R.id.rel_company_address:
			// The address screen starts from every current address value, including the
			// coordinates.
			intent = new Intent(this, Tab04_CompanyAddressActivity.class);
			intent.putExtra("detail_address", detail_address);
			intent.putExtra("province_id", province_id);
			intent.putExtra("province_name", province_name);
			intent.putExtra("city_id", city_id);
			intent.putExtra("city_name", city_name);
			intent.putExtra("county_id", county_id);
			intent.putExtra("county_name", county_name);
			intent.putExtra("address_lat", lat);
			intent.putExtra("address_lng", lng);
			startActivityForResult(intent, REQ_ADDRESS);
			break;
		case R.id.rel_company_line:
			intent = new Intent(this, Tab04_CompanyLine2Activity.class);
			intent.putExtra("companyid", companyid);
			// The list goes over as a Serializable extra; changes come back as a reload flag, not
			// as a list.
			intent.putExtra("linelist", linelist);
			startActivityForResult(intent, REQ_LINE);
			break;
		case R.id.rel_company_quhuo:
			intent = new Intent(this, Tab04_CompanyQuhuoActivity.class);
			intent.putExtra("companyid", companyid);
			intent.putExtra("pointlist", pointlist);
			startActivityForResult(intent, REQ_POINT);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request counts only with its own success code; a cancel or any other code changes
		// nothing.
		if (requestCode == REQ_ADDRESS && resultCode == RESULT_ADDRESS) {
			// Address edits stay in these fields until 保存 posts them with the rest of the form.
			detail_address = data.getStringExtra("detail_address");
			province_id = data.getIntExtra("province_id", 0);
			province_name = data.getStringExtra("province_name");
			city_id = data.getIntExtra("city_id", 0);
			city_name = data.getStringExtra("city_name");
			county_id = data.getIntExtra("county_id", 0);
			county_name = data.getStringExtra("county_name");
			lat = data.getDoubleExtra("address_lat", 0);
			lng = data.getDoubleExtra("address_lng", 0);
			showAddress();
		} else if ((requestCode == REQ_LINE && resultCode == RESULT_LINE)
				|| (requestCode == REQ_POINT && resultCode == RESULT_POINT)) {
			// These screens return only a flag; the company is fetched again only when need_reload
			// is "yes".
			if ("yes".equals(data.getStringExtra("need_reload"))) {
				loadCompany();
			}
		} else if (requestCode == REQ_LOGO && resultCode == Activity.RESULT_OK && data != null) {
			uploadLogo(data);
		}
	}

	/** Copies the picked image to mycompany/logo.jpg and uploads it as the company logo. */
	private void uploadLogo(Intent data) {
		// The copy always goes to the same file, so each pick overwrites the previous one.
		File logo = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.cq.dddh/mycompany/logo.jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			// mkdirs creates the mycompany folder chain when it is missing.
			logo.getParentFile().mkdirs();
			in = getContentResolver().openInputStream(data.getData());
			out = new FileOutputStream(logo);
			byte[] buf = new byte[8192];
			// Copies in 8 KB blocks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			// After a failed copy nothing is uploaded, and finally still closes both streams.
			return;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
		Param[] params = { new Param("phone", PreferenceAdapter.loadLoginAccount(this)), new Param("companyid", companyid + "") };
		// Only this upload passes reload true, so a successful logo upload fetches the whole
		// company again.
		OkHttpClientManager.getUploadDelegate().postAsyn(SystemConstant.URL.UPLOAD_ANNEX_COMANY_LOGO, new String[] { "logo" },
				new File[] { logo }, params, new Reply("上传失败", "上传成功", "上传失败", true), null);
	}

	private void saveCompany() {
		// The company name is the one required field; an empty or spaces-only name stops the save
		// before any request.
		if (et_companyname.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "请输入公司名称", Toast.LENGTH_SHORT).show();
			return;
		}
		// Ids and coordinates are sent as strings built by concatenation, e.g. lat 29.5 becomes
		// "29.5".
		Param[] params = { new Param("phone", PreferenceAdapter.loadLoginAccount(this)),
				new Param("companyid", companyid + ""), new Param("company", et_companyname.getText().toString().trim()),
				new Param("linker", et_linkman.getText().toString().trim()),
				new Param("linkphone", et_phone.getText().toString().trim()),
				new Param("remark", et_remark.getText().toString().trim()), new Param("province", province_id + ""),
				new Param("city", city_id + ""), new Param("county", county_id + ""), new Param("address", detail_address),
				new Param("lat", lat + ""), new Param("lng", lng + "") };
		// A save never reloads, because the form already shows what was sent.
		OkHttpClientManager.getInstance().getPostDelegate().postAsyn(SystemConstant.URL.UPDATE_MY_COMPANY, params,
				new Reply("网络异常", "保存成功", "保存失败", false));
	}

	/** 提示服务器的回复（result_code 为 0 即成功），reload 时成功后重新加载公司资料 */
	private class Reply extends OkHttpClientManager.ResultCallback<String> {
		/**
		 * Toast texts for a transport error, a reply with result_code 0, and any other reply.
		 */
		private final String error, ok, fail;
		private final boolean reload;

		Reply(String error, String ok, String fail, boolean reload) {
			this.error = error;
			this.ok = ok;
			this.fail = fail;
			this.reload = reload;
		}

		@Override
		public void onError(Request request, Exception e) {
			Toast.makeText(Tab04_CompanyInfoActivity.this, error, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResponse(String response) {
			boolean done = false;
			try {
				// A missing result_code reads as -1, and unparsable JSON leaves done false, so
				// both count as failure.
				done = new JSONObject(response).optInt("result_code", -1) == 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(Tab04_CompanyInfoActivity.this, done ? ok : fail, Toast.LENGTH_SHORT).show();
			if (done && reload) {
				loadCompany();
			}
		}
	}
}
