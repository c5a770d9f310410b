/*
 * Extends GoodInfoBean with carrier and confirmation details, a selection mark and an order
 * condition. Many inherited accessors are overridden to read and write the inherited fields
 * directly. flag and ordercondition are declared in this class, so their overriding accessors use
 * these fields. OrderInfoComprator1 sorts these beans by releaseTime.
 */
package com.cq.dddh.entity;

import java.io.Serializable;

public class OrderInfoBean extends GoodInfoBean implements Serializable {
	/**
	 * Fixed serialization version id; changing it breaks reading data serialized beforehand.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Starts at 1 and appears as the last entry of toString.
	 */
	private int flag = 1;
	/**
	 * Defaults to an empty string, while carryPhone defaults to null. Code testing for "no
	 * carrier" has to check each field in its own way.
	 */
	private String carryName = "";//承运人选取后的名字
	private String carryPhone;
	private String publisherCommit;//发布者提交
	private String transferCommit;//中转方提交
	private String sureTime;//车主确认成交时间
	/**
	 * Selection mark read through getIsChoose; it is not part of toString.
	 */
	private boolean isChoose;//是否被选中
	/**
	 * Starts at 0. The overridden accessors return only what setOrdercondition stored on this
	 * object.
	 */
	private int ordercondition;
	@Override
	public String toString() {
		// Labels publisherName as "pulisherName" and omits the carrier, commit, time, selection
		// and condition fields.
		return "OrderInfoBean [_id=" + _id
				+ ", infoId=" + infoId
				+ ", phone=" + phone
				+ ", pulisherName=" + publisherName
				+ ", goodsName=" + goodsName
				+ ", goodsType=" + goodsType
				+ ", releaseTime=" + releaseTime
				+ ", amount=" + amount
				+ ", unit=" + unit
				+ ", carType=" + carType
				+ ", begin_county=" + begin_county
				+ ", begin_town=" + begin_town
				+ ", begin_address=" + begin_address
				+ ", end_county="+ end_county
				+ ", end_town=" + end_town
				+ ", end_address=" + end_address
				+ ", remark=" + remark
				+ ", flag=" + flag + "]";
	}

	public boolean getIsChoose() {
		return isChoose;
	}

	public void setIsChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}
	@Override
	public int getOrdercondition() {
		return ordercondition;
	}
	@Override
	public void setOrdercondition(int ordercondition) {
		this.ordercondition = ordercondition;
	}
	/**
	 * Only getters are overridden for _id and infoId; no setter for either is declared here.
	 */
	@Override
	public int get_id() {
		return _id;
	}
	@Override
	public long getInfoId() {
		return infoId;
	}

	@Override
	public String getPhone() {
		return phone;
	}
	@Override
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Reads and writes the inherited publisherName field, the same one toString prints.
	 */
	public String getPulisherName() {
		return publisherName;
	}

	public void setPulisherName(String pulisherName) {
		this.publisherName = pulisherName;
	}
	@Override
	public String getGoodsName() {
		return goodsName;
	}
	@Override
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	@Override
	public String getGoodsType() {
		return goodsType;
	}
	@Override
	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}
	@Override
	public String getReleaseTime() {
		return releaseTime;
	}
	@Override
	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}
	@Override
	public String getAmount() {
		return amount;
	}
	@Override
	public void setAmount(String amount) {
		this.amount = amount;
	}
	@Override
	public String getUnit() {
		return unit;
	}
	@Override
	public void setUnit(String unit) {
		this.unit = unit;
	}
	@Override
	public String getCarType() {
		return carType;
	}
	@Override
	public void setCarType(String carType) {
		this.carType = carType;
	}
	@Override
	public String getBegin_county() {
		return begin_county;
	}
	@Override
	public void setBegin_county(String begin_county) {
		this.begin_county = begin_county;
	}
	@Override
	public String getBegin_town() {
		return begin_town;
	}
	@Override
	public void setBegin_town(String begin_town) {
		this.begin_town = begin_town;
	}
	@Override
	public String getBegin_address() {
		return begin_address;
	}
	@Override
	public void setBegin_address(String begin_address) {
		this.begin_address = begin_address;
	}
	@Override
	public String getEnd_county() {
		return end_county;
	}
	@Override
	public void setEnd_county(String end_county) {
		this.end_county = end_county;
	}
	@Override
	public String getEnd_town() {
		return end_town;
	}
	@Override
	public void setEnd_town(String end_town) {
		this.end_town = end_town;
	}
	@Override
	public String getEnd_address() {
		return end_address;
	}
	@Override
	public void setEnd_address(String end_address) {
		this.end_address = end_address;
	}
	@Override
	public String getRemark() {
		return remark;
	}
	@Override
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * Overridden to use this class's flag, so a new OrderInfoBean reports 1 until it is set.
	 */
	@Override
	public void setFlag(int flag) {
		this.flag = flag;
	}
	@Override
	public int getFlag(){
		return flag;
	}
	/**
	 * The carrier, commit and confirmation-time fields below are stored as given, with no check on
	 * format or null.
	 */
	public String getCarryName() {
		return carryName;
	}
	public void setCarryName(String carryName) {
		this.carryName = carryName;
	}
	public String getCarryPhone() {
		return carryPhone;
	}
	public void setCarryPhone(String carryPhone) {
		this.carryPhone = carryPhone;
	}
	public String getPublisherCommit() {
		return publisherCommit;
	}
	public void setPublisherCommit(String publisherCommit) {
		this.publisherCommit = publisherCommit;
	}
	public String getTransferCommit() {
		return transferCommit;
	}
	public void setTransferCommit(String transferCommit) {
		this.transferCommit = transferCommit;
	}
	public String getSureTime() {
		return sureTime;
	}
	public void setSureTime(String sureTime) {
		this.sureTime = sureTime;
	}

	
}
