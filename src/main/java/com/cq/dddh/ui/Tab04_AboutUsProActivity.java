/*
 * Shows the disclaimer from a bundled HTML asset in a WebView and, unless opened with just_look
 * set, offers an accept button. Accepting opens the login screen, clears the first-run flag and
 * closes this screen.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;

/**
 * 免责声明
 * 
 */
public class Tab04_AboutUsProActivity extends Activity implements View.OnClickListener{
	private Context context;
	private WebView webview_pro;
	private TextView Texttile;
	private Button btn_read_and_accept;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_04_aboutuspro);
		context=this;
		Texttile=(TextView) this.findViewById(R.id.title_text);
		Texttile.setText("免责声明");
		webview_pro=(WebView) this.findViewById(R.id.webview_pro);
		webview_pro.getSettings().setJavaScriptEnabled(true);
		webview_pro.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview_pro.loadUrl("file:///android_asset/pro.html");
		// Defaults to false, so callers that omit the extra see the accept button; the about
		// screen passes true.
		boolean just_look=getIntent().getBooleanExtra("just_look", false);
		btn_read_and_accept=(Button) this.findViewById(R.id.btn_read_and_accept);
		btn_read_and_accept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, LoginActivity.class);
				startActivity(intent);
				PreferenceAdapter.saveAppRunFirstFlag(context, false);
				Tab04_AboutUsProActivity.this.finish();
			}
		});
		// GONE rather than INVISIBLE, so the hidden button takes no layout space.
		if(just_look){
			btn_read_and_accept.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		// Only the image_back id finishes the screen; other ids are ignored.
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		default:
			break;
		}
	}
	
}
