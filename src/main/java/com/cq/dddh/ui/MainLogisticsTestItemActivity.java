/*
 * Shows the main_logistics_company_item layout on its own, with no other behavior.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.os.Bundle;

import com.cq.dddh.R;

public class MainLogisticsTestItemActivity extends Activity{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_logistics_company_item);
	
	}
	
}
