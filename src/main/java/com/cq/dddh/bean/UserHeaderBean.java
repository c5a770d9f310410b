package com.cq.dddh.bean;

/**
 * Head picture of a user: url is relative to SystemConstant.HTTP_HEAD.
 */
public class UserHeaderBean {
    private String phone;
    private String url;

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
