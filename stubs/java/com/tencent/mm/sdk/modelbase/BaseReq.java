// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase): a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** The command type; the answer (BaseResp) carries the same type: 2 share, 5 pay. */
    public abstract int getType();
}
