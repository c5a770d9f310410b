package com.cq.dddh.bean;

/**
 * Holds a user's profile: phone, headurl, name, sex and sfz as Strings, plus cr_value, d_money,
 * e_value and five counters as ints. With no constructors, Strings start null and ints start 0, so
 * an unset counter looks the same as a real zero.
 */
public class UserInfoBean {
    private String phone;
    private String headurl;
    private String name;
    private String sex;
    private String sfz;
    private int cr_value;
    /**
     * An int, so only whole numbers fit, up to 2147483647.
     */
    private int d_money;
    private int e_value;
    /**
     * release_amount, trans_amount and trans_volume are separate ints. Nothing here ties one to
     * another, so callers must keep any relation between them.
     */
    private int release_amount;
    private int trans_amount;
    private int trans_volume;
    /**
     * Plain ints with no checks in their setters, so a negative value is stored as given.
     */
    private int praise_amount;
    private int bad_amount;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSfz() {
        return sfz;
    }

    public void setSfz(String sfz) {
        this.sfz = sfz;
    }

    public int getCr_value() {
        return cr_value;
    }

    public void setCr_value(int cr_value) {
        this.cr_value = cr_value;
    }

    public int getD_money() {
        return d_money;
    }

    public void setD_money(int d_money) {
        this.d_money = d_money;
    }

    public int getE_value() {
        return e_value;
    }

    public void setE_value(int e_value) {
        this.e_value = e_value;
    }

    public int getRelease_amount() {
        return release_amount;
    }

    public void setRelease_amount(int release_amount) {
        this.release_amount = release_amount;
    }

    public int getTrans_amount() {
        return trans_amount;
    }

    public void setTrans_amount(int trans_amount) {
        this.trans_amount = trans_amount;
    }

    public int getTrans_volume() {
        return trans_volume;
    }

    public void setTrans_volume(int trans_volume) {
        this.trans_volume = trans_volume;
    }

    public int getPraise_amount() {
        return praise_amount;
    }

    public void setPraise_amount(int praise_amount) {
        this.praise_amount = praise_amount;
    }

    public int getBad_amount() {
        return bad_amount;
    }

    public void setBad_amount(int bad_amount) {
        this.bad_amount = bad_amount;
    }
}
