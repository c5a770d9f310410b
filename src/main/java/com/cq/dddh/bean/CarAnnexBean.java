package com.cq.dddh.bean;

/**
 * A picture attached to a car (licence, insurance...), url relative to the server.
 */
public class CarAnnexBean {
    private int annexId;
    private String url;

    public int getAnnexId() { return annexId; }
    public void setAnnexId(int annexId) { this.annexId = annexId; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
