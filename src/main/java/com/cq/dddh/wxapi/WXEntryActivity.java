/*
 * Handles the result WeChat sends back after a share: the activity passes its launch intent to the
 * WeChat API, which calls back into onResp. Only a successful share leaves a mark, by storing
 * RESULT_YES in the shared application field wxshare_return. Every outcome then closes the
 * activity.
 */
package com.cq.dddh.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.cq.dddh.DDDHApplication;
import com.cq.dddh.pay.wxpay.WeixinPayConfigUtil;
import com.cq.dddh.ui.DownLoadQrcodeActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * <p/>
 * 文件描述：微信分享返回参数的处理
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    // IWXAPI 是第三方app和微信通信的openApi接口
    private IWXAPI api;
    private Context context;
    public static final int RESULT_YES = 1707;
    private DownLoadQrcodeActivity dlq = new DownLoadQrcodeActivity();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The API object must exist before handleIntent, because handleIntent is what triggers the
        // onResp callback on this activity.
        api = WXAPIFactory.createWXAPI(this, WeixinPayConfigUtil.APP_ID, false);
        api.handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Each branch ends with finish(), so this screen never stays visible. A denied
        // authorization also shows a short toast, and any unlisted error code falls to the default
        // branch.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                DDDHApplication.wxshare_return = RESULT_YES;
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(WXEntryActivity.this,"分享失败，被拒绝",Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                finish();
                break;
        }
    }
}
