/*
 * A Serializable value for one line at three levels, province, city and county, each held as an id
 * and a name, with accessors only.
 */
package com.cq.dddh.bean;

import java.io.Serializable;

/**
 * A line a logistics company serves; a name of 全国 (id 0) stands for the whole level.
 */
public class CompanyLineBean implements Serializable {
    /**
     * With a fixed serialVersionUID, field changes alone do not make an older serialized copy
     * unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Ids and names are set separately and nothing here keeps them matched, so code that treats a
     * level as the whole area should check the id and the name the same way.
     */
    private int provinceid;
    private int cityid;
    private int countyid;
    private String provinceName;
    private String cityName;
    private String countyName;

    public int getProvinceid() { return provinceid; }
    public void setProvinceid(int provinceid) { this.provinceid = provinceid; }
    public int getCityid() { return cityid; }
    public void setCityid(int cityid) { this.cityid = cityid; }
    public int getCountyid() { return countyid; }
    public void setCountyid(int countyid) { this.countyid = countyid; }
    public String getProvinceName() { return provinceName; }
    public void setProvinceName(String provinceName) { this.provinceName = provinceName; }
    public String getCityName() { return cityName; }
    public void setCityName(String cityName) { this.cityName = cityName; }
    public String getCountyName() { return countyName; }
    public void setCountyName(String countyName) { this.countyName = countyName; }
}
