/*
 * Carries a user's name, headUrl, phone, cr_value, e_value, sfzFlag and the ljfhl, ljjyl and
 * ljjyje values. It is Serializable with a fixed serialVersionUID.
 */
package com.cq.dddh.bean;

import java.io.Serializable;

public class LookUserDataBean implements Serializable {
    /**
     * Fixed at 1L, so serialized forms still load after compatible field changes. Changing this
     * number makes older serialized data fail to load.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    private String headUrl;
    private int cr_value;
    private int e_value;
    /**
     * These three are Strings here, while UserTransactionVO holds the same names as ints, so
     * moving values between the two needs parsing or formatting.
     */
    private String ljfhl;
    private String ljjyl;
    private String ljjyje;
    private String phone;
    private int sfzFlag;

    public int getCr_value() {
        return cr_value;
    }

    public void setCr_value(int cr_value) {
        this.cr_value = cr_value;
    }

    public int getE_value() {
        return e_value;
    }

    public void setE_value(int e_value) {
        this.e_value = e_value;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getLjfhl() {
        return ljfhl;
    }

    public void setLjfhl(String ljfhl) {
        this.ljfhl = ljfhl;
    }

    public String getLjjyje() {
        return ljjyje;
    }

    public void setLjjyje(String ljjyje) {
        this.ljjyje = ljjyje;
    }

    public String getLjjyl() {
        return ljjyl;
    }

    public void setLjjyl(String ljjyl) {
        this.ljjyl = ljjyl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSfzFlag() {
        return sfzFlag;
    }

    public void setSfzFlag(int sfzFlag) {
        this.sfzFlag = sfzFlag;
    }



}
