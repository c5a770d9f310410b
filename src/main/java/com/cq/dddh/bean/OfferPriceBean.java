/*
 * Holds one price offer. It records who made it (name, phone, headurl, cr_value and the
 * praise_amount and bad_amount counts), offertime as a String, the price, the infoid it refers to,
 * and whether goods are carried. There are no constructors, so every field starts at its default
 * until set: null, 0 or false.
 */
package com.cq.dddh.bean;

public class OfferPriceBean {
    private String name;
    private String phone;
    private String headurl;
    private String offertime;
    /**
     * An int, so only whole amounts fit.
     */
    private int price;
    /**
     * A long, unlike the int ids elsewhere in these beans, so values above 2147483647 fit.
     */
    private long infoid;
    private int cr_value;
    private int bad_amount;
    private int praise_amount;
    private boolean carryGoods;//false no true yes
    public boolean isCarryGoods() {
        return carryGoods;
    }

    public void setCarryGoods(boolean carryGoods) {
        this.carryGoods = carryGoods;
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

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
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

    public int getCr_value() {
        return cr_value;
    }

    public void setCr_value(int cr_value) {
        this.cr_value = cr_value;
    }

    public String getOffertime() {
        return offertime;
    }

    public void setOffertime(String offertime) {
        this.offertime = offertime;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public long getInfoid() {
        return infoid;
    }

    public void setInfoid(long infoid) {
        this.infoid = infoid;
    }

}
