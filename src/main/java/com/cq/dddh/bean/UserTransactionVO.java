package com.cq.dddh.bean;

/**
 * Holds a user's transaction summary: phone, name and headUrl as Strings, and sfzFlag, cr_value,
 * e_value, ljfhl, ljjyl and ljjyje as ints. It mirrors LookUserDataBean field for field, except
 * that the three lj values are ints here and Strings there.
 */
public class UserTransactionVO {
    private String phone;
    private String name;
    private int sfzFlag;
    private int cr_value;
    private int e_value;
    private String headUrl;
    /**
     * As ints, these hold whole numbers only.
     */
    private int ljfhl;
    private int ljjyl;
    private int ljjyje;


    public int getCr_value() {
        return cr_value;
    }

    /**
     * Assigns without this. because the parameter name differs from the field; setE_value does the
     * same.
     */
    public void setCr_value(int crValue) {
        cr_value = crValue;
    }

    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getSfzFlag() {
        return sfzFlag;
    }
    public void setSfzFlag(int sfzFlag) {
        this.sfzFlag = sfzFlag;
    }
    public int getE_value() {
        return e_value;
    }
    public void setE_value(int eValue) {
        e_value = eValue;
    }
    public String getHeadUrl() {
        return headUrl;
    }
    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
    public int getLjfhl() {
        return ljfhl;
    }
    public void setLjfhl(int ljfhl) {
        this.ljfhl = ljfhl;
    }
    public int getLjjyl() {
        return ljjyl;
    }
    public void setLjjyl(int ljjyl) {
        this.ljjyl = ljjyl;
    }
    public int getLjjyje() {
        return ljjyje;
    }
    public void setLjjyje(int ljjyje) {
        this.ljjyje = ljjyje;
    }


}
