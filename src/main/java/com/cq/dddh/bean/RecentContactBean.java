/*
 * Holds one contact entry: an id, the owner phone, the linked contact's name and phone, a remark,
 * a link_time string, a star_flag and two name header strings. The two constructors fill every
 * field, except that the shorter one leaves id at 0. toString flattens all fields into one
 * underscore-joined line.
 */
package com.cq.dddh.bean;

public class RecentContactBean {
    private int id;
    private String phone;
    private String link_name;
    private String link_phone;
    private String remark;
    private String link_time;
    private int star_flag;
    private String name_header;
    private String name_header_chinese;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLink_name() {
        return link_name;
    }

    public void setLink_name(String link_name) {
        this.link_name = link_name;
    }

    public String getLink_phone() {
        return link_phone;
    }

    public void setLink_phone(String link_phone) {
        this.link_phone = link_phone;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLink_time() {
        return link_time;
    }

    public void setLink_time(String link_time) {
        this.link_time = link_time;
    }

    /**
     * Parameters put name_header before star_flag, unlike the field order, so positional calls
     * must follow this signature. id stays 0.
     */
    public RecentContactBean(String phone, String link_name, String link_phone, String remark, String link_time, String name_header, int star_flag,String name_header_chinese) {
        this.phone = phone;
        this.link_name = link_name;
        this.link_phone = link_phone;
        this.remark = remark;
        this.link_time = link_time;
        this.star_flag=star_flag;
        this.name_header=name_header;
        this.name_header_chinese = name_header_chinese;
    }
    public RecentContactBean(){

    }

    /**
     * Same parameter order as the other constructor, with id added first.
     */
    public RecentContactBean(int id, String phone, String link_name, String link_phone, String remark, String link_time, String name_header, int star_flag, String name_header_chinese) {
        this.id = id;
        this.phone = phone;
        this.link_name = link_name;
        this.link_phone = link_phone;
        this.remark = remark;
        this.link_time = link_time;
        this.star_flag = star_flag;
        this.name_header = name_header;
        this.name_header_chinese = name_header_chinese;
    }

    @Override
    public String toString() {
        // Joins the fields with "_" in this fixed order: id, phone, link_name, link_phone, remark,
        // link_time, star_flag, name_header, name_header_chinese. For id 5, star_flag 1 and every
        // String "x", the result is 5_x_x_x_x_x_1_x_x. A null String appears as "null". Splitting
        // on "_" gets the fields back only when none of them contains an underscore.
        return new StringBuilder().append(id)
                .append("_").append(phone).append("_")
                .append(link_name)
                .append("_")
                .append(link_phone).append("_").append(remark).append("_").append(link_time).append("_").append(star_flag).append("_").append(name_header).append("_")
                .append(name_header_chinese)
                .toString();
    }

    public String getName_header() {
        return name_header;
    }

    public void setName_header(String name_header) {
        this.name_header = name_header;
    }

    public int getStar_flag() {
        return star_flag;
    }

    public void setStar_flag(int star_flag) {
        this.star_flag = star_flag;
    }

    public String getName_header_chinese() {
        return name_header_chinese;
    }

    public void setName_header_chinese(String name_header_chinese) {
        this.name_header_chinese = name_header_chinese;
    }
}
