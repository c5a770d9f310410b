/*
 * Serializable bean for one goods order: the shipper's phone, goods name and category, release
 * time, amount and unit, required vehicle type, remark, start and end places at county, town and
 * address level, and a Flag. Every value except the two ids and Flag is stored as a String, and
 * each accessor only reads or writes its field.
 */
package com.cq.dddh.entity;

import java.io.Serializable;

/**
 * 货单明细
 */
public class DataGoodsinfo implements Serializable {
	/**
	 * Pinned serial version, so serialized orders keep loading while the fields change compatibly.
	 */
	private static final long serialVersionUID = -6251847425808865455L;
	/**货单编号*/
	private int _id;
	/**货单编号 */
	private int Infoid;
	/**货主电话 */
	private String Phone;
	/**货物名称 */
	private String Goodsname;
	/**货物分类*/
	private String Goodstype;
	/**发货时间 */
	private String Releasetime;
	/**货物数量 */
	private String Amount;
	/**货物单位*/
	private String Unit;
	/**车辆类型*/
	private String Cartype;
	/** 货单备注*/  
	private String Remark;
	/**起运县（搜索追加）*/  
	private String begin_county;
	/**起运乡镇（搜索追加）*/  
	private String begin_town;
	/**起运乡镇地址*/  
	private String begin_address;
	/**目的地县（搜索追加）*/  
	private String end_county;
	/**目的地乡镇（搜索追加）*/  
	private String end_town;
	/**目的地乡镇地址*/  
	private String end_address;
	/**0 非批量*/  
	private int Flag;
	/**
	 * Accessors for the start and end places; each setter stores the value as given, null
	 * included.
	 */
	public String getBegin_county() {
		return begin_county;
	}

	public void setBegin_county(String begin_county) {
		this.begin_county = begin_county;
	}

	public String getBegin_town() {
		return begin_town;
	}

	public void setBegin_town(String begin_town) {
		this.begin_town = begin_town;
	}

	public String getBegin_address() {
		return begin_address;
	}

	public void setBegin_address(String begin_address) {
		this.begin_address = begin_address;
	}

	public String getEnd_county() {
		return end_county;
	}

	public void setEnd_county(String end_county) {
		this.end_county = end_county;
	}

	public String getEnd_town() {
		return end_town;
	}

	public void setEnd_town(String end_town) {
		this.end_town = end_town;
	}

	public String getEnd_address() {
		return end_address;
	}

	public void setEnd_address(String end_address) {
		this.end_address = end_address;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * Infoid is a separate field from _id although both carry the same comment, so callers must
	 * pick the one they mean.
	 */
	public int getInfoid() {
		return Infoid;
	}

	public void setInfoid(int infoid) {
		Infoid = infoid;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getGoodsname() {
		return Goodsname;
	}

	public void setGoodsname(String goodsname) {
		Goodsname = goodsname;
	}

	public String getGoodstype() {
		return Goodstype;
	}

	public void setGoodstype(String goodstype) {
		Goodstype = goodstype;
	}

	public String getReleasetime() {
		return Releasetime;
	}

	public void setReleasetime(String releasetime) {
		Releasetime = releasetime;
	}

	/**
	 * Amount is text, so any arithmetic on it needs the caller to parse it.
	 */
	public String getAmount() {
		return Amount;
	}

	public void setAmount(String amount) {
		Amount = amount;
	}

	public String getUnit() {
		return Unit;
	}

	public void setUnit(String unit) {
		Unit = unit;
	}

	public String getCartype() {
		return Cartype;
	}

	public void setCartype(String cartype) {
		Cartype = cartype;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	/**
	 * Flag stays 0, the non-batch case, until set.
	 */
	public int getFlag() {
		return Flag;
	}

	public void setFlag(int flag) {
		Flag = flag;
	}

}
