/*
 * A plain holder for a car's id, phone, update time, type and coordinates, all kept as strings
 * with plain accessors.
 */
package com.cq.dddh.bean;

/**
 * Last reported position of a car on the car-source map.
 */
public class CoorBean {
    private String carid;
    private String phone;
    private String uptime;
    private String carType;
    /**
     * Coordinates stay as the text received; map code must parse them, and Double.parseDouble
     * throws on null or non-numeric text.
     */
    private String lat;
    private String lng;

    public String getCarid() { return carid; }
    public void setCarid(String carid) { this.carid = carid; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getUptime() { return uptime; }
    public void setUptime(String uptime) { this.uptime = uptime; }
    public String getCarType() { return carType; }
    public void setCarType(String carType) { this.carType = carType; }
    public String getLat() { return lat; }
    public void setLat(String lat) { this.lat = lat; }
    public String getLng() { return lng; }
    public void setLng(String lng) { this.lng = lng; }
}
