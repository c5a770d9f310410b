/*
 * A Serializable holder for one car's data, with getters and setters only and no checks on any
 * value. Its fields fall into groups: identity and owner, body details, county and town, the three
 * papers with end dates and flags, and picture paths. Because it is Serializable, a whole instance
 * can be passed as one Intent or Bundle extra.
 */
package com.cq.dddh.bean;

import java.io.Serializable;

/**
 * One of the user's cars (base_car row and server car record); flags tell whether the papers were checked.
 */
public class CarBean implements Serializable {
    /**
     * With a fixed serialVersionUID, adding or removing fields does not by itself make an older
     * serialized copy unreadable; changing this number does.
     */
    private static final long serialVersionUID = 1L;
    private int carId;
    /**
     * car is a separate string from the numeric carId; neither is derived from the other.
     */
    private String car;
    private String phone;
    private String carType;
    private float loads;
    private float length;
    private String remark;
    private String brand;
    private String color;
    /**
     * County and town are each held as an id and a name; the setters do not keep a name matched to
     * its id, so a caller changing one must change both.
     */
    private int countyId;
    private String countyName;
    private int townId;
    private String townName;
    /**
     * The end dates are plain strings, stored as given with no format check; each pairs with the
     * flag of the same prefix (xsz, yyz, bxd).
     */
    private String xsz_enddate;
    private String yyz_enddate;
    private String bxd_enddate;
    /**
     * The flags are plain ints with a default of 0 when never set; the bean gives no meaning to
     * any value.
     */
    private int xsz_flag;
    private int yyz_flag;
    private int bxd_flag;
    /**
     * Both picture fields are stored as given; the bean builds no full address from them.
     */
    private String car_photo;
    private String annex_url;
    private String name;

    public int getCarId() { return carId; }
    public void setCarId(int carId) { this.carId = carId; }
    public String getCar() { return car; }
    public void setCar(String car) { this.car = car; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getCarType() { return carType; }
    public void setCarType(String carType) { this.carType = carType; }
    public float getLoads() { return loads; }
    public void setLoads(float loads) { this.loads = loads; }
    public float getLength() { return length; }
    public void setLength(float length) { this.length = length; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getBrand() { return brand; }
    public void setBrand(String brand) { this.brand = brand; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public int getCountyId() { return countyId; }
    public void setCountyId(int countyId) { this.countyId = countyId; }
    public String getCountyName() { return countyName; }
    public void setCountyName(String countyName) { this.countyName = countyName; }
    public int getTownId() { return townId; }
    public void setTownId(int townId) { this.townId = townId; }
    public String getTownName() { return townName; }
    public void setTownName(String townName) { this.townName = townName; }
    public String getXsz_enddate() { return xsz_enddate; }
    public void setXsz_enddate(String xsz_enddate) { this.xsz_enddate = xsz_enddate; }
    public String getYyz_enddate() { return yyz_enddate; }
    public void setYyz_enddate(String yyz_enddate) { this.yyz_enddate = yyz_enddate; }
    public String getBxd_enddate() { return bxd_enddate; }
    public void setBxd_enddate(String bxd_enddate) { this.bxd_enddate = bxd_enddate; }
    public int getXsz_flag() { return xsz_flag; }
    public void setXsz_flag(int xsz_flag) { this.xsz_flag = xsz_flag; }
    public int getYyz_flag() { return yyz_flag; }
    public void setYyz_flag(int yyz_flag) { this.yyz_flag = yyz_flag; }
    public int getBxd_flag() { return bxd_flag; }
    public void setBxd_flag(int bxd_flag) { this.bxd_flag = bxd_flag; }
    public String getCar_photo() { return car_photo; }
    public void setCar_photo(String car_photo) { this.car_photo = car_photo; }
    public String getAnnex_url() { return annex_url; }
    public void setAnnex_url(String annex_url) { this.annex_url = annex_url; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
