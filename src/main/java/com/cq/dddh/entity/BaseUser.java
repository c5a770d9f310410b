/*
 * Serializable bean for one user: account data such as phone, password, nickname and user type,
 * integer scores for deposit, rating and credit, and identity data such as name, ID number, sex,
 * birthday, ethnicity, address and licence expiry dates. Each accessor only reads or writes its
 * field with no checks; the int scores default to 0 and the String fields to null until set.
 */
package com.cq.dddh.entity;

import java.io.Serializable;

public class BaseUser implements Serializable {
	/**
	 * Pinned so serialized users stay readable while the fields change compatibly.
	 */
	private static final long serialVersionUID = 5036944183601716955L;
	/**
	 * Kept apart from the Id key and reached only through get_id and set_id.
	 */
	private int _id;
	/** 用户表主键 */
	private int Id;
	/** 注册手机号码 */
	private String Phone;
	/** 登陆密码 */
	private String Loginpwd;
	/** 用户昵称,可以使用name */
	private String Nickname;
	/** 用户类别 */
	private int Usertype;
	/** 诚信金额 */
	private int D_money;
	/** 履约评级 */
	private int A_rate;
	/** 诚信度 */
	private int E_value;
	/** 注册时间 */
	private String registTime;
	/** 姓名 */
	private String Name;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	/** 身份证号码 */
	private String SFZ;
	/** 性别 */
	private String Sex;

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

	public String getLoginpwd() {
		return Loginpwd;
	}

	public void setLoginpwd(String loginpwd) {
		Loginpwd = loginpwd;
	}

	public String getNickname() {
		return Nickname;
	}

	public void setNickname(String nickname) {
		Nickname = nickname;
	}

	/**
	 * A plain int; the bean does not limit which values may be stored.
	 */
	public int getUsertype() {
		return Usertype;
	}

	public void setUsertype(int usertype) {
		Usertype = usertype;
	}

	public int getD_money() {
		return D_money;
	}

	public void setD_money(int d_money) {
		D_money = d_money;
	}

	public int getA_rate() {
		return A_rate;
	}

	public void setA_rate(int a_rate) {
		A_rate = a_rate;
	}

	public int getE_value() {
		return E_value;
	}

	public void setE_value(int e_value) {
		E_value = e_value;
	}

	public String getRegistTime() {
		return registTime;
	}

	/**
	 * registTime is the one field here that starts lower-case, so its setter needs this to reach
	 * it.
	 */
	public void setRegistTime(String registTime) {
		this.registTime = registTime;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getSFZ() {
		return SFZ;
	}

	public void setSFZ(String sFZ) {
		SFZ = sFZ;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	/**
	 * Birthday and the fields after it are declared below these accessors; Java lets members
	 * appear in any order, so their position changes nothing.
	 */
	public String getBirthday() {
		return Birthday;
	}

	public void setBirthday(String birthday) {
		Birthday = birthday;
	}

	public String getFolk() {
		return Folk;
	}

	public void setFolk(String folk) {
		Folk = folk;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getSFZ_enddate() {
		return SFZ_enddate;
	}

	public void setSFZ_enddate(String sFZ_enddate) {
		SFZ_enddate = sFZ_enddate;
	}

	public String getJSZ_enddate() {
		return JSZ_enddate;
	}

	public void setJSZ_enddate(String jSZ_enddate) {
		JSZ_enddate = jSZ_enddate;
	}

	/** 出生日期 */
	private String Birthday;
	/** 民族 */
	private String Folk;
	/** 现住地址 */
	private String Address;
	/** 身份证有效期 */
	private String SFZ_enddate;
	/** 驾驶证有效期 */
	private String JSZ_enddate;
	/** 备注 */
	private String Remark;

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

}
