/*
 * Shows the outcome screen after an external payment returns, reading the amount, time and order
 * number from static fields on DDDHApplication; subclasses change only the layout and the payment
 * name.
 */
package com.cq.dddh.pay.alipay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cq.dddh.DDDHApplication;
import com.cq.dddh.R;
import com.cq.dddh.ui.BaseActivity;

/**
 * 支付宝支付结果：支付宝返回后显示本次交易，到账以服务器确认为准
 */
public class AlipayResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layout() is a hook, so a subclass layout must contain all six view ids used below, or
		// findViewById returns null and setText throws.
		setContentView(layout());
		((TextView) findViewById(R.id.title_text)).setText(payName() + "支付结果");
		((TextView) findViewById(R.id.tv_result)).setText("支付结果确认中，请在账单中查看");
		((TextView) findViewById(R.id.tv_trade_type)).setText("支付方式：" + payName() + "支付");
		((TextView) findViewById(R.id.tv_trade_money)).setText("支付金额：" + DDDHApplication.out_trade_money);
		((TextView) findViewById(R.id.tv_trade_time)).setText("交易时间：" + DDDHApplication.out_trade_time);
		((TextView) findViewById(R.id.tv_trade_orderid)).setText("订单号：" + DDDHApplication.out_trade_no);
	}

	protected int layout() {
		return R.layout.alipay_result;
	}

	protected String payName() {
		return "支付宝";
	}

	/**
	 * Only image_back closes the screen; clicks on any other view are ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.image_back) {
			finish();
		}
	}
}
