/*
 * Shows the outcome of a WeChat payment. It does not trust the SDK callback alone and asks the
 * order-query endpoint for the order's real state. onResp starts queryOrder, which posts a signed
 * XML request on a background thread. The parsed reply comes back to the UI thread through the
 * handler as a message code. The handler either calls upUI to fill in the result screen, or, while
 * the counter i allows, sends another query. The fields searching, i and threadList tie these
 * steps together and decide when the progress dialog closes and the worker threads are stopped.
 */
package com.cq.dddh.wxapi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.DDDHApplication;
import com.cq.dddh.R;
import com.cq.dddh.pay.wxpay.WeixinHttpUtil;
import com.cq.dddh.pay.wxpay.WeixinPayCommonUtil;
import com.cq.dddh.pay.wxpay.WeixinPayConfigUtil;
import com.cq.dddh.pay.wxpay.WeixinXMLUtil;
import com.cq.dddh.ui.BaseActivity;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * <p/>
 * 文件描述：微信支付回调Activity
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler,View.OnClickListener{

    private Context context;
    private IWXAPI api;
    /**
     * True while another query is pending. The handler's finally block keeps the progress dialog
     * open and leaves the threads running as long as this is set.
     */
    private boolean searching = false;
    /**
     * Counts the queries sent. queryOrder raises it before each request, and the retry checks
     * compare it with 3.
     */
    private int i = 0;
    private TextView tv_fail_reason, title, tv_result, tv_trade_money, tv_trade_type, tv_trade_time, tv_trade_orderid;
    private CustomProgressDialog.Builder progressBuilder;
    private LinearLayout ll_fail_reason;
    private ImageView iv_result;
    /**
     * Holds every query thread started, so the handler can interrupt and drop them once the final
     * result is shown.
     */
    private List<Thread> threadList;
    /**
     * Runs on the main thread and receives one message per query. Code 1 means the reply has
     * return_code SUCCESS, 2 means any other reply, and 5 means the request or parsing threw. Code
     * 4 comes from a cancel in onResp.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // 查询支付结果成功
                    case 1:
                        Map<String, String> result_map = (Map<String, String>) msg.obj;
                        // 业务结果成功
                        if ("SUCCESS".equals(result_map.get("result_code"))) {
                            String state = result_map.get("trade_state");
                            if ("SUCCESS".equals(state)) {
                                upUI(1, "支付成功", result_map);
                            }else if ("REFUND".equals(state)) {
                                upUI(2, "已转入退款", result_map);
                            }
                            else if ("NOTPAY".equals(state)) {
                                upUI(2, "订单未支付", result_map);
                            }
                            else if ("CLOSED".equals(state)) {
                                upUI(2, "订单已关闭", result_map);
                            }
                            else if ("REVOKED".equals(state)) {
                                upUI(2, "支付已撤销", result_map);
                            }
                            else if ("USERPAYING".equals(state)) {
                                // USERPAYING asks again while i is 1 to 3. Because queryOrder
                                // raises i first, at most four queries are made: the fourth sets i
                                // to 4, so the next USERPAYING reply is shown as a failure.
                                if (i <= 3) {
                                    searching = true;
                                    queryOrder();
                                }else {
                                    upUI(2, "用户支付中", result_map);
                                }
                            }
                            else if ("PAYERROR".equals(state)) {
                                upUI(2, "支付失败(其他原因，如银行返回失败)", result_map);
                            }
                        }
                        // 如果查询结果为：订单不存在或系统错误
                        else if ("ORDERNOTEXIST".equals(result_map.get("result_code"))) {
                            // A missing order or a system error gets the same limited retry.
                            // Clearing searching on the last attempt lets the finally block close
                            // the dialog.
                            if (i <= 3) {
                                searching = true;
                                queryOrder();
                            }else {
                                searching = false;
                                upUI(2, "此交易订单号不存在", result_map);
                            }
                        } else if ("SYSTEMERROR".equals(result_map.get("result_code"))) {
                            if (i <= 3) {
                                searching = true;
                                queryOrder();
                            }else {
                                searching = false;
                                upUI(2, "后台系统错误", result_map);
                            }
                        }
                        break;
                    case 2:
                        result_map = (Map<String, String>) msg.obj;
                        // A reply without return_code SUCCESS has no trade data. Passing null
                        // makes upUI fill the details from the order values kept in
                        // DDDHApplication.
                        upUI(2, result_map.get("return_msg"), null);
                        break;
                    case 3:
                        Toast.makeText(context, "微信支付结果：支付成功", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        upUI(2, "用户取消支付", null);
                        break;
                    case 5:
                        // 网络、系统错误
                        if (i <= 3) {
                            searching = true;
                            queryOrder();
                        }else {
                            searching = false;
                            upUI(2, "查询订单失败，请联系管理员", null);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This cleanup runs only when no further query is pending. Otherwise it would
                // close the dialog and interrupt the thread of a retry that is still running.
                if (progressBuilder != null && !searching) {
                    progressBuilder.dismiss();
                    for (Thread thread : threadList) {
                        thread.interrupt();
                    }
                    threadList.clear();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxpay_result);

        context = this;
        ShowproDialog("正在支付......");
        tv_fail_reason = (TextView) findViewById(R.id.tv_fail_reason);
        title = (TextView) findViewById(R.id.title_text);
        title.setText("微信支付结果");

        ll_fail_reason = (LinearLayout) findViewById(R.id.ll_fail_reason);
        iv_result = (ImageView) findViewById(R.id.iv_result);
        tv_result = (TextView) findViewById(R.id.tv_result);
        tv_trade_money = (TextView) findViewById(R.id.tv_trade_money);
        tv_trade_type = (TextView) findViewById(R.id.tv_trade_type);
        tv_trade_time = (TextView) findViewById(R.id.tv_trade_time);
        tv_trade_orderid = (TextView) findViewById(R.id.tv_trade_orderid);

        // Created before handleIntent, because handleIntent can reach queryOrder, which adds to
        // this list.
        threadList = new ArrayList<Thread>();
        api = WXAPIFactory.createWXAPI(this, WeixinPayConfigUtil.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent, and the API then dispatches the new
        // intent's response to onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * Handles only responses of type 5. Error codes 0 and -1 both start an order query, so the
     * server's answer decides the result shown. A cancel (-2) skips the query and shows the
     * failure at once. Other error codes do nothing.
     */
    @Override
    public void onResp(BaseResp resp) {
        // 5：微信支付返回
        if (resp.getType() == 5) {
            // 微信支付返回后查询订单结果。
            if ("0".equals(String.valueOf(resp.errCode))) {// 支付成功
                queryOrder();

            } else if ("-1".equals(String.valueOf(resp.errCode))) {// 支付错误
                queryOrder();
            } else if ("-2".equals(String.valueOf(resp.errCode))) {// 用户取消支付
                handler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * Setting searching to false here means any final result lets the handler's finally block
     * close the dialog. Code 1 selects the success look, and any other value selects the failure
     * look with text as the reason.
     */
    private void upUI(int result_code, String text, Map<String, String> result_map) {
        searching = false;
        if (result_code == 1) {
            iv_result.setImageResource(R.drawable.wx_pay_success);
            tv_result.setText("支付成功");
            tv_fail_reason.setVisibility(View.GONE);
        }else {
            iv_result.setImageResource(R.drawable.wx_pay_fail);
            tv_result.setText("支付失败");
            tv_fail_reason.setText(text);
            ll_fail_reason.setVisibility(View.VISIBLE);
        }
        if (result_map != null) {
            String total_fee = result_map.get("total_fee");
            if(total_fee != null && !"".equals(total_fee)) {
                // total_fee is in fen, so it is divided by 100. For example, "1250" becomes 12.5
                // and is shown as "12.5元".
                float f = Float.valueOf(total_fee) / 100;
                total_fee = f + "元";
            }else {
                total_fee = "";
            }
            tv_trade_money.setText(total_fee);
            tv_trade_type.setText("微信支付");
            String time = result_map.get("time_end");
            if(time != null) {
                // time_end is read as 14 digits (year 4, then month, day, hour, minute and second
                // with 2 each) and rebuilt as "yyyy-MM-dd HH:mm:ss". A shorter string throws here,
                // and the handler's catch takes it.
                String nian = time.substring(0, 4);
                String yue = time.substring(4, 6);
                String ri = time.substring(6, 8);
                String shi = time.substring(8, 10);
                String fen = time.substring(10, 12);
                String miao = time.substring(12, 14);
                time = nian + "-" + yue + "-" + ri + " " + shi + ":" + fen + ":" +miao;
            }else {
                time = DDDHApplication.out_trade_time;
            }
            tv_trade_time.setText(time);
            tv_trade_orderid.setText(DDDHApplication.out_trade_no);
        }else {
            tv_trade_type.setText("微信支付");
            tv_trade_time.setText(DDDHApplication.out_trade_time);
            tv_trade_orderid.setText(DDDHApplication.out_trade_no);
            tv_trade_money.setText(DDDHApplication.out_trade_money);
        }
    }

    /**
     * Builds the order-query request for DDDHApplication.out_trade_no, then does the network call
     * off the main thread. The reply reaches the handler as exactly one message.
     */
    private void queryOrder() {
        // The counter is raised before sending, so the retry checks in the handler see how many
        // queries have already gone out.
        i++;
        // The TreeMap keeps the parameter keys sorted by name.
        SortedMap<Object,Object> packageParams = new TreeMap<Object,Object>();
        packageParams.put("appid", WeixinPayConfigUtil.APP_ID);
        packageParams.put("mch_id", WeixinPayConfigUtil.MCH_ID);
        packageParams.put("out_trade_no", DDDHApplication.out_trade_no);
        String currTime = WeixinPayCommonUtil.getCurrTime();
        // The nonce is the current-time string from index 8 onward, followed by the value of
        // buildRandom(4).
        String strTime = currTime.substring(8, currTime.length());
        String strRandom = WeixinPayCommonUtil.buildRandom(4) + "";
        String nonce_str = strTime + strRandom;
        packageParams.put("nonce_str", nonce_str);
        // The signature is computed before "sign" is put into the map, so it covers only the other
        // parameters.
        String sign = WeixinPayCommonUtil.createSign("UTF-8", packageParams, WeixinPayConfigUtil.API_KEY);
        packageParams.put("sign", sign);
        final String requestXML = WeixinPayCommonUtil.getRequestXml(packageParams);

        Thread thread = new Thread() {
            public void run() {
                super.run();
                Message msg = handler.obtainMessage();
                try {
                    String resXml = WeixinHttpUtil.postData(WeixinPayConfigUtil.ORDERQUERY_URL, requestXML);
                    Map<String,String> map = WeixinXMLUtil.doXMLParse(resXml);
                    // A null or non-SUCCESS return_code leads to code 2, and the raw map still
                    // travels in obj. If the parse returns null, the get call throws, which turns
                    // into code 5.
                    if (map.get("return_code") != null && "SUCCESS".equals(map.get("return_code").toString())) {
                        msg.what = 1;
                    }
                    else {
                        msg.what = 2;
                    }
                    msg.obj = map;
                } catch (Exception e) {
                    msg.what = 5;
                    e.printStackTrace();
                } finally {
                    // Sending from finally means the handler hears back even when the request
                    // fails, so retries and cleanup still take place.
                    handler.sendMessage(msg);
                }
            }
        };
        thread.start();
        // Tracked so the handler can interrupt the thread once the final result has been shown.
        threadList.add(thread);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;

            default:
                break;
        }
    }

    public void ShowproDialog(String message) {
        progressBuilder = new CustomProgressDialog.Builder(context);
        // The dialog cannot be cancelled by touch. The back key alone closes it, and returning
        // false leaves the key event unconsumed.
        progressBuilder.setMessage(message).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    progressBuilder.dismiss();
                }
                return false;
            }
        }).build();
    }
}
