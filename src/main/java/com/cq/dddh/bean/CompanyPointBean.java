/*
 * A Serializable holder for one pickup point's company id, name, contact phone and address, all
 * strings with plain accessors.
 */
package com.cq.dddh.bean;

import java.io.Serializable;

/**
 * A pickup point of a logistics company.
 */
public class CompanyPointBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * companyid is a String here while LogisticsCompanyBean.companyId is an int, so matching a
     * point to its company needs a conversion.
     */
    private String companyid;
    private String pointname;
    private String linkphone;
    private String address;

    public String getCompanyid() { return companyid; }
    public void setCompanyid(String companyid) { this.companyid = companyid; }
    public String getPointname() { return pointname; }
    public void setPointname(String pointname) { this.pointname = pointname; }
    public String getLinkphone() { return linkphone; }
    public void setLinkphone(String linkphone) { this.linkphone = linkphone; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
}
