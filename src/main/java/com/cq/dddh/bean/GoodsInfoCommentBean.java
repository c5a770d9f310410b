/*
 * A plain holder for one rating, with its author, text, time and three scores, and accessors only.
 */
package com.cq.dddh.bean;

/**
 * A rating left on a goods order: text, time (yyyy-MM-dd HH:mm:ss) and three 1-5 scores.
 */
public class GoodsInfoCommentBean {
    private String name;
    /**
     * name and nickName are kept apart; the bean does not fall back from one to the other.
     */
    private String nickName;
    private String phone;
    private String msg;
    /**
     * Kept as a string, and because the stated pattern is fixed-width, two times in that form sort
     * correctly as plain text.
     */
    private String msgTime;
    /**
     * The scores are plain ints and the setters do not enforce 1-5, so display code should not
     * assume that range.
     */
    private int efficiency;
    private int quality;
    private int attitude;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public String getMsgTime() { return msgTime; }
    public void setMsgTime(String msgTime) { this.msgTime = msgTime; }
    public int getEfficiency() { return efficiency; }
    public void setEfficiency(int efficiency) { this.efficiency = efficiency; }
    public int getQuality() { return quality; }
    public void setQuality(int quality) { this.quality = quality; }
    public int getAttitude() { return attitude; }
    public void setAttitude(int attitude) { this.attitude = attitude; }
}
