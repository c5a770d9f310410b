/*
 * A Serializable holder for one company: identity and contacts, credit rating, three paper flags,
 * address parts with a position, and two lists of lines and pickup points. The list fields are
 * ArrayLists of Serializable beans, so serializing a company carries its lines and points with it.
 * The getters and setters pass the lists by reference, so a caller's later changes to a list show
 * in the bean.
 */
package com.cq.dddh.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A logistics company with its lines and pickup points; linelist keeps the lines as the server sent them.
 */
public class LogisticsCompanyBean implements Serializable {
    /**
     * With a fixed serialVersionUID, field changes alone do not make an older serialized copy
     * unreadable.
     */
    private static final long serialVersionUID = 1L;
    private int companyId;
    private int creditRating;
    /**
     * The three paper flags are plain ints with a default of 0 when never set; nothing here checks
     * their values.
     */
    private int yyzz_flag;
    private int swdjz_flag;
    private int zzjgdmz_flag;
    private String company;
    private String phone;
    private String name;
    private String linkMan;
    private String linkPhone;
    private String remark;
    private String logo_url;
    private String address;
    private String provinceName;
    private String cityName;
    private String countyName;
    /**
     * linelist holds the lines as one raw string, while lineList holds the parsed beans; the names
     * differ only in the case of one letter, and the bean does not keep the two in sync.
     */
    private String linelist;
    /**
     * lng and lat default to 0.0 when never set, which is also a valid coordinate, so an unset
     * position cannot be told apart from one at 0,0.
     */
    private double lng;
    private double lat;
    /**
     * Both lists are null until a setter runs, so a reader must check for null before iterating.
     */
    private ArrayList<CompanyLineBean> lineList;
    private ArrayList<CompanyPointBean> pointList;

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getCreditRating() { return creditRating; }
    public void setCreditRating(int creditRating) { this.creditRating = creditRating; }
    public int getYyzz_flag() { return yyzz_flag; }
    public void setYyzz_flag(int yyzz_flag) { this.yyzz_flag = yyzz_flag; }
    public int getSwdjz_flag() { return swdjz_flag; }
    public void setSwdjz_flag(int swdjz_flag) { this.swdjz_flag = swdjz_flag; }
    public int getZzjgdmz_flag() { return zzjgdmz_flag; }
    public void setZzjgdmz_flag(int zzjgdmz_flag) { this.zzjgdmz_flag = zzjgdmz_flag; }
    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLinkMan() { return linkMan; }
    public void setLinkMan(String linkMan) { this.linkMan = linkMan; }
    public String getLinkPhone() { return linkPhone; }
    public void setLinkPhone(String linkPhone) { this.linkPhone = linkPhone; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getLogo_url() { return logo_url; }
    public void setLogo_url(String logo_url) { this.logo_url = logo_url; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getProvinceName() { return provinceName; }
    public void setProvinceName(String provinceName) { this.provinceName = provinceName; }
    public String getCityName() { return cityName; }
    public void setCityName(String cityName) { this.cityName = cityName; }
    public String getCountyName() { return countyName; }
    public void setCountyName(String countyName) { this.countyName = countyName; }
    public String getLinelist() { return linelist; }
    public void setLinelist(String linelist) { this.linelist = linelist; }
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public ArrayList<CompanyLineBean> getLineList() { return lineList; }
    public void setLineList(ArrayList<CompanyLineBean> lineList) { this.lineList = lineList; }
    public ArrayList<CompanyPointBean> getPointList() { return pointList; }
    public void setPointList(ArrayList<CompanyPointBean> pointList) { this.pointList = pointList; }
}
