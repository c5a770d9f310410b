/*
 * Carries one row as mutable properties with no checks; _id and id are two independent ints, both
 * 0 until set, and annextype and url are stored as given.
 */
package com.cq.dddh.entity;

/**
 * A UserAnnex table row.
 */
public class UserAnnex {
    private int _id;
    private int id;
    private int annextype;
    private String url;

    public int get_id() { return _id; }
    public void set_id(int _id) { this._id = _id; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getAnnextype() { return annextype; }
    public void setAnnextype(int annextype) { this.annextype = annextype; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
