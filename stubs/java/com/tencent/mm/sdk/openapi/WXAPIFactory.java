// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi). WeChat can't be had here: a sent request is
// answered, as WeChat does, by starting the app's .wxapi.WXPayEntryActivity (pay) or .wxapi.WXEntryActivity (share)
// whose handleIntent hands the handler a BaseResp with errCode ERR_USER_CANCEL (-2), unless a test called setAnswer.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    private static final String TYPE = "wxapi_resp_type", ERR = "wxapi_resp_errcode", TRANS = "wxapi_resp_transaction";
    private static int answer = BaseResp.ErrCode.ERR_USER_CANCEL;
    /** The last request sent, for tests. */
    public static volatile BaseReq lastReq;

    /** Tests only: the errCode WeChat answers from now on. */
    public static void setAnswer(int errCode) {
        answer = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public boolean sendReq(BaseReq req) {
                lastReq = req;
                String pkg = context.getPackageName();
                Intent it = new Intent().setClassName(pkg, pkg + (req.getType() == 5 ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"))
                        .putExtra(TYPE, req.getType()).putExtra(ERR, answer).putExtra(TRANS, req.transaction);
                if (!(context instanceof Activity)) it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(it);
                    return true;
                } catch (RuntimeException e) {
                    return false;
                }
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(TYPE)) return false;
                BaseResp resp = new BaseResp(intent.getIntExtra(TYPE, 0), intent.getIntExtra(ERR, BaseResp.ErrCode.ERR_COMM));
                resp.transaction = intent.getStringExtra(TRANS);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
