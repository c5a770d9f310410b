/*
 * Holds one search result as plain mutable properties with no checks or conversion; the strings
 * and pt read null until set, so callers must handle a result with no address or position.
 */
package com.cq.dddh.bean;

import com.baidu.mapapi.model.LatLng;

/**
 * A place found by a Baidu search: name, address, district, kind and position.
 */
public class PoiBean {
    private String name;
    private String address;
    private String district;
    private String tag;
    private String type;
    /**
     * A Baidu map SDK coordinate; the setter keeps the object that was passed in.
     */
    private LatLng pt;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public LatLng getPt() { return pt; }
    public void setPt(LatLng pt) { this.pt = pt; }
}
