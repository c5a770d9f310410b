/*
 * Holds one order record entirely as Strings: finish_flag, oilcardid, tradestatus, orderformtime,
 * tradetype, orderformmoney and rechargestatus. Callers must parse any field that carries a number
 * or a time before comparing or adding it. Any field not set stays null.
 */
package com.cq.dddh.bean;

public class OilOrderform {
    private String finish_flag;
    private String oilcardid;
    private String tradestatus;
    private String orderformtime;
    private String tradetype;
    /**
     * Kept as text, so comparison is string order unless parsed first: with String.compareTo, "10"
     * comes before "9".
     */
    private String orderformmoney;
    private String rechargestatus;

    public String getFinish_flag() {
        return finish_flag;
    }

    public void setFinish_flag(String finish_flag) {
        this.finish_flag = finish_flag;
    }

    public String getOilcardid() {
        return oilcardid;
    }

    public void setOilcardid(String oilcardid) {
        this.oilcardid = oilcardid;
    }

    public String getOrderformtime() {
        return orderformtime;
    }

    public void setOrderformtime(String orderformtime) {
        this.orderformtime = orderformtime;
    }

    public String getTradetype() {
        return tradetype;
    }

    public void setTradetype(String tradetype) {
        this.tradetype = tradetype;
    }

    public String getOrderformmoney() {
        return orderformmoney;
    }

    public void setOrderformmoney(String orderformmoney) {
        this.orderformmoney = orderformmoney;
    }

    public String getTradestatus() {
        return tradestatus;
    }

    public void setTradestatus(String tradestatus) {
        this.tradestatus = tradestatus;
    }

    public String getRechargestatus() {
        return rechargestatus;
    }

    public void setRechargestatus(String rechargestatus) {
        this.rechargestatus = rechargestatus;
    }
}
