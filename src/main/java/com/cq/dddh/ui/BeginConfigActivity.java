/*
 * Fetches the dispatch config asynchronously and stores ip, port and version in preferences, then
 * opens the next screen whether the fetch succeeded or not.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.OkHttpClientManager.ResultCallback;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

/**
 * 启动页：加载 Dispatch.json，保存 ip、port、version 后进入登录界面（首次运行先进入免责声明）
 */
public class BeginConfigActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitybeginconfig);
		OkHttpClientManager.getInstance().getGetDelegate().getAsyn(SystemConstant.HTTP_CONFIG, new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				toLogin();
			}

			@Override
			public void onResponse(String response) {
				// The saves run in the order ip, port, version, so a missing or malformed key
				// stops the rest: without port, ip is saved but version is not. Login still opens.
				try {
					JSONObject config = new JSONObject(response);
					PreferenceAdapter.saveIP(BeginConfigActivity.this, config.getString("ip"));
					PreferenceAdapter.savePort(BeginConfigActivity.this, config.getInt("port"));
					PreferenceAdapter.saveVersion(BeginConfigActivity.this, config.getString("version"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				toLogin();
			}
		});
	}

	private void toLogin() {
		// The first run shows the disclaimer form, whose acceptance opens login.
		startActivity(new Intent(this, PreferenceAdapter.loadAppRunFirstFlag(this) ? Tab04_AboutUsProActivity.class : LoginActivity.class));
		// finish removes this screen so Back does not return to it.
		finish();
	}
}
