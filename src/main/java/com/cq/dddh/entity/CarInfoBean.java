/*
 * Serializable bean describing one vehicle in detail: owner, phone, plate, type, load, length,
 * flags for three documents, remark, brand, residence, plate colour, photo, distance to goods,
 * coordinates with their upload time and a credit value. It holds data only; each accessor reads
 * or writes one field, and toString gives a text dump for logs.
 */
package com.cq.dddh.entity;

import java.io.Serializable;

/**
 * 车辆详细信息
 */
public class CarInfoBean implements Serializable{
	/**
	 * Constant 1L; fields added later without changing it load from old serialized forms at their
	 * default values.
	 */
	private static final long serialVersionUID = 1L;
	private int _id;
	private int id;
	private String ownerName;
	private String phone;
	private String carNums;// 车牌号
	private String carType;// 车型
	private String carWeighing;// 载重
	private String carLength;
	/**
	 * The three document flags default to false, and their getters are named get rather than is.
	 */
	private boolean hasDriving;// 行驶证
	private boolean hasPermit;// 营业证
	private boolean hasPolicy;// 保险单
	private String Remark; //司机备注
	private String brand; //车辆品牌（重汽 解放 陕汽。。。）
	private String residentCounty;//居住地县
	private String residentTonw;//居住地乡镇
	private String color; //车牌颜色
	private String carPhoto;//车的图片
	/**
	 * Held as text; nothing in this class parses it.
	 */
	private String distance; //货源距离
	/**
	 * Plain doubles that stay 0.0 until set.
	 */
	private double lat; //纬度  
	private double lng; //经度
	/**
	 * Kept as text next to lat and lng; nothing here ties its value to when they were set.
	 */
	private String upTime;//经纬度上传时间
	private int cr_value;//履约诚信值
	
	public int getCr_value() {
		return cr_value;
	}

	public void setCr_value(int cr_value) {
		this.cr_value = cr_value;
	}

	public String getUpTime() {
		return upTime;
	}

	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	@Override
	public String toString() {
		// Only the fields up to residentTonw are printed; color, carPhoto, distance, lat, lng,
		// upTime and cr_value do not appear in the output.
		return "CarInfoBean [_id=" + _id + ", id=" + id + ", ownerName="
				+ ownerName + ", phone=" + phone + ", carNums=" + carNums
				+ ", carType=" + carType + ", carWeighing=" + carWeighing
				+ ", carLength=" + carLength + ", hasDriving=" + hasDriving
				+ ", hasPermit=" + hasPermit + ", hasPolicy=" + hasPolicy
				+ ", Remark=" + Remark + ", brand=" + brand
				+ ", residentCounty=" + residentCounty + ", residentTonw="
				+ residentTonw + "]";
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getCarPhoto() {
		return carPhoto;
	}

	public void setCarPhoto(String carPhoto) {
		this.carPhoto = carPhoto;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCarNums() {
		return carNums;
	}

	public void setCarNums(String carNums) {
		this.carNums = carNums;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getCarWeighing() {
		return carWeighing;
	}

	public void setCarWeighing(String carWeighing) {
		this.carWeighing = carWeighing;
	}

	public String getCarLength() {
		return carLength;
	}

	public void setCarLength(String carLength) {
		this.carLength = carLength;
	}

	public boolean getHasDriving() {
		return hasDriving;
	}

	public void setHasDriving(boolean hasDriving) {
		this.hasDriving = hasDriving;
	}

	public boolean getHasPermit() {
		return hasPermit;
	}

	public void setHasPermit(boolean hasPermit) {
		this.hasPermit = hasPermit;
	}

	public boolean getHasPolicy() {
		return hasPolicy;
	}

	public void setHasPolicy(boolean hasPolicy) {
		this.hasPolicy = hasPolicy;
	}

	public String getRemark() {
		return Remark;
	}

	/**
	 * Remark starts with a capital letter, so the parameter does not shadow it and the assignment
	 * needs no this.
	 */
	public void setRemark(String remark) {
		Remark = remark;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getResidentCounty() {
		return residentCounty;
	}

	public void setResidentCounty(String residentCounty) {
		this.residentCounty = residentCounty;
	}

	public String getResidentTonw() {
		return residentTonw;
	}

	public void setResidentTonw(String residentTonw) {
		this.residentTonw = residentTonw;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	
}
