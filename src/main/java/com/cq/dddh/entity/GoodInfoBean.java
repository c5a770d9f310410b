/*
 * Carries one goods record through lists, messages and screens as mutable properties with no
 * validation or conversion. It implements Serializable so it can be put in an Intent or Bundle;
 * every field is serialized except userinfo, which is transient. The first block of fields is
 * protected so a subclass can read them directly; the rest are private and reachable only through
 * accessors. Amounts, distances and times are kept as strings and never parsed here.
 */
package com.cq.dddh.entity;

import com.cq.dddh.bean.UserInfoBean;

import java.io.Serializable;

/**
 * A goods record (infoId) as the lists, the messages and order_of_transfer hold it; OrderInfoBean adds
 * the order's own state. userinfo, the publisher's profile, is not carried in a Bundle.
 */
public class GoodInfoBean implements Serializable {
    /**
     * Fixes the stream identifier at 1, so serialized data stays readable after compatible field
     * changes; changing it makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    protected int _id;
    /**
     * infoId is a long and separate from _id, an int; setting one never changes the other.
     */
    protected long infoId;
    protected String phone;
    protected String publisherName;
    protected String goodsName;
    protected String goodsType;
    protected String releaseTime;
    /**
     * amount and unit are free strings; no numeric check or unit conversion is done.
     */
    protected String amount;
    protected String unit;
    protected String carType;
    protected String begin_county;
    protected String begin_town;
    protected String begin_address;
    protected String end_county;
    protected String end_town;
    protected String end_address;
    protected String remark;
    /**
     * flag, ordercondition, price and cr_value are primitives and read 0 until set, which callers
     * cannot tell apart from a real 0.
     */
    private int flag;
    private int ordercondition;
    private int price;
    private int cr_value;
    /**
     * distance and mileage are strings, so any arithmetic on them needs parsing by the caller,
     * which can fail on non-numeric text.
     */
    private String distance;
    private String mileage;
    private String recvGoodsPhone;
    private String imgUrl;
    private String audioUrl;
    private String userName;
    private String recvTime;
    /**
     * The four coordinates are doubles defaulting to 0.0, so an unset start or end point reads as
     * latitude 0, longitude 0 rather than null.
     */
    private double beginlat;
    private double beginlng;
    private double endlat;
    private double endlng;
    /**
     * Java serialization skips this field, so a copy read back from serialized bytes has userinfo
     * null, and UserInfoBean need not be Serializable for this class to serialize.
     */
    private transient UserInfoBean userinfo;

    public int get_id() { return _id; }
    public void set_id(int _id) { this._id = _id; }
    public long getInfoId() { return infoId; }
    public void setInfoId(long infoId) { this.infoId = infoId; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getPublisherName() { return publisherName; }
    public void setPublisherName(String publisherName) { this.publisherName = publisherName; }
    public String getGoodsName() { return goodsName; }
    public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
    public String getGoodsType() { return goodsType; }
    public void setGoodsType(String goodsType) { this.goodsType = goodsType; }
    public String getReleaseTime() { return releaseTime; }
    public void setReleaseTime(String releaseTime) { this.releaseTime = releaseTime; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public String getCarType() { return carType; }
    public void setCarType(String carType) { this.carType = carType; }
    public String getBegin_county() { return begin_county; }
    public void setBegin_county(String begin_county) { this.begin_county = begin_county; }
    public String getBegin_town() { return begin_town; }
    public void setBegin_town(String begin_town) { this.begin_town = begin_town; }
    public String getBegin_address() { return begin_address; }
    public void setBegin_address(String begin_address) { this.begin_address = begin_address; }
    public String getEnd_county() { return end_county; }
    public void setEnd_county(String end_county) { this.end_county = end_county; }
    public String getEnd_town() { return end_town; }
    public void setEnd_town(String end_town) { this.end_town = end_town; }
    public String getEnd_address() { return end_address; }
    public void setEnd_address(String end_address) { this.end_address = end_address; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public int getFlag() { return flag; }
    public void setFlag(int flag) { this.flag = flag; }
    public int getOrdercondition() { return ordercondition; }
    public void setOrdercondition(int ordercondition) { this.ordercondition = ordercondition; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public int getCr_value() { return cr_value; }
    public void setCr_value(int cr_value) { this.cr_value = cr_value; }
    public String getDistance() { return distance; }
    public void setDistance(String distance) { this.distance = distance; }
    public String getMileage() { return mileage; }
    public void setMileage(String mileage) { this.mileage = mileage; }
    public String getRecvGoodsPhone() { return recvGoodsPhone; }
    public void setRecvGoodsPhone(String recvGoodsPhone) { this.recvGoodsPhone = recvGoodsPhone; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getAudioUrl() { return audioUrl; }
    public void setAudioUrl(String audioUrl) { this.audioUrl = audioUrl; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getRecvTime() { return recvTime; }
    public void setRecvTime(String recvTime) { this.recvTime = recvTime; }
    public double getBeginlat() { return beginlat; }
    public void setBeginlat(double beginlat) { this.beginlat = beginlat; }
    public double getBeginlng() { return beginlng; }
    public void setBeginlng(double beginlng) { this.beginlng = beginlng; }
    public double getEndlat() { return endlat; }
    public void setEndlat(double endlat) { this.endlat = endlat; }
    public double getEndlng() { return endlng; }
    public void setEndlng(double endlng) { this.endlng = endlng; }
    /**
     * May return null, either because it was never set or because the object came back from
     * serialization.
     */
    public UserInfoBean getUserinfo() { return userinfo; }
    public void setUserinfo(UserInfoBean userinfo) { this.userinfo = userinfo; }
}
