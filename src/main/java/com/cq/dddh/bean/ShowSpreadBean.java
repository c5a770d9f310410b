package com.cq.dddh.bean;

/**
 * Holds one spread record as four Strings: name, spreadphone, spreadtime and oilcardtype. There
 * are no constructors, so each stays null until its setter runs. spreadtime is text that callers
 * must parse before comparing by time.
 */
public class ShowSpreadBean {
    private String name;
    private String spreadphone;
    private String spreadtime;
    private String oilcardtype;

    public String getSpreadphone() {
        return spreadphone;
    }

    public void setSpreadphone(String spreadphone) {
        this.spreadphone = spreadphone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpreadtime() {
        return spreadtime;
    }

    public void setSpreadtime(String spreadtime) {
        this.spreadtime = spreadtime;
    }

    public String getOilcardtype() {
        return oilcardtype;
    }

    public void setOilcardtype(String oilcardtype) {
        this.oilcardtype = oilcardtype;
    }

}
