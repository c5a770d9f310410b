package com.cq.dddh.bean;

/**
 * A certificate picture of the user (user_annex/queryAnnexByPhone.do), filled by GsonUtil.
 */
public class UserAnnexBean {
    private String url;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
