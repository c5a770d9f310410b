/*
 * Reuses the Alipay result screen unchanged except for the layout and name that the parent's
 * onCreate reads through its hooks.
 */
package com.cq.dddh.pay.unionpay;

import com.cq.dddh.R;
import com.cq.dddh.pay.alipay.AlipayResultActivity;

/**
 * 银联支付结果：银联控件返回后显示本次交易，到账以服务器确认为准
 */
public class UnionpayResultActivity extends AlipayResultActivity {

	@Override
	protected int layout() {
		return R.layout.unionpay_result;
	}

	@Override
	protected String payName() {
		return "银联";
	}
}
