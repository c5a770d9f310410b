/*
 * Holds one vehicle's record as a serializable bean: an _id apart from the Id key, the owner's
 * phone, plate, type, load, length, three document expiry dates and a remark. Every value,
 * including load, length and the dates, is kept as a String with no parsing or checks, and each
 * accessor only reads or writes its own field.
 */
package com.cq.dddh.entity;

import java.io.Serializable;

public class BaseCar implements Serializable {
	/**
	 * Pinned so serialized cars still load after compatible changes to the fields.
	 */
	private static final long serialVersionUID = -4728166393862336628L;
	/**
	 * Separate from Id; both stay 0 until set.
	 */
	private int _id;
	/** 车辆数据主键 */
	private int Id;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	/** 车主电话号码 */
	private String Phone;
	/** 车牌号码 */
	private String Carid;
	/** 车辆类型 */
	private String Cartype;
	/** 车辆载重 */
	private String Loads;
	/** 车辆长度 */
	private String Length;
	/** 行驶证有效期 */
	private String XSZ_enddate;
	/** 营业证有效期 */
	private String YYZ_enddate;
	/** 保险单有效期 */
	private String BXD_enddate;
	/** 备注 */
	private String Remark;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getCarid() {
		return Carid;
	}

	public void setCarid(String carid) {
		Carid = carid;
	}

	public String getCartype() {
		return Cartype;
	}

	public void setCartype(String cartype) {
		Cartype = cartype;
	}

	public String getLoads() {
		return Loads;
	}

	public void setLoads(String loads) {
		Loads = loads;
	}

	public String getLength() {
		return Length;
	}

	public void setLength(String length) {
		Length = length;
	}

	public String getXSZ_enddate() {
		return XSZ_enddate;
	}

	public void setXSZ_enddate(String xSZ_enddate) {
		XSZ_enddate = xSZ_enddate;
	}

	public String getYYZ_enddate() {
		return YYZ_enddate;
	}

	public void setYYZ_enddate(String yYZ_enddate) {
		YYZ_enddate = yYZ_enddate;
	}

	public String getBXD_enddate() {
		return BXD_enddate;
	}

	public void setBXD_enddate(String bXD_enddate) {
		BXD_enddate = bXD_enddate;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}
}
