/*
 * Holds a county's id and name, the id and name of the county above it, and a pinyinHeader string.
 * It is Serializable so it can pass through Java serialization, and all of its fields are ints or
 * Strings.
 */
package com.cq.dddh.bean;

import java.io.Serializable;

public class CountyBean implements Serializable{
    private int countyId;
    private String countyName;
    private int upCountyId;//上层县id
    private String pinyinHeader;
    private String upCountyName;

    public int getCountyId() {
        return countyId;
    }

    public void setCountyId(int countyId) {
        this.countyId = countyId;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public int getUpCountyId() {
        return upCountyId;
    }

    public void setUpCountyId(int upCountyId) {
        this.upCountyId = upCountyId;
    }

    /**
     * Leaves upCountyName and pinyinHeader null. pinyinHeader is only ever set through its setter.
     */
    public CountyBean(int countyId, String countyName, int upCountyId) {
        this.countyId = countyId;
        this.countyName = countyName;
        this.upCountyId = upCountyId;
    }

    public CountyBean(){

    }

    public String getPinyinHeader() {
        return pinyinHeader;
    }

    public void setPinyinHeader(String pinyinHeader) {
        this.pinyinHeader = pinyinHeader;
    }

    public String getUpCountyName() {
        return upCountyName;
    }

    public void setUpCountyName(String upCountyName) {
        this.upCountyName = upCountyName;
    }

    /**
     * Same as the three-argument form plus upCountyName. pinyinHeader still stays null.
     */
    public CountyBean(int countyId, String countyName, int upCountyId, String upCountyName) {
        this.countyId = countyId;
        this.countyName = countyName;
        this.upCountyId = upCountyId;
        this.upCountyName = upCountyName;
    }
}
