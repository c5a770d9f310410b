/*
 * Holds one message, serializable as a whole: phones, two time strings, text, an info id and
 * optional goods details. MessageComprator1 sorts these beans by msgType and a time string.
 */
package com.cq.dddh.entity;

import java.io.Serializable;

public class MessageBean implements Serializable {
    /**
     * Fixed version id; changing it makes previously serialized MessageBean data fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    private int msgId;
    private int msgType;
    private String sendPhone;
    private String recvPhone;
    /**
     * MessageComprator1 parses this as "yy-MM-dd HH:mm" when a message's msgType is not 14.
     */
    private String msgTime;
    /**
     * Compared instead of msgTime when both messages have msgType 14, parsed with seconds as
     * "yy-MM-dd HH:mm:ss".
     */
    private String recvTime;
    private String msg;
    private long infoId;
    private String sendUserName;
    /**
     * Starts at 1 for each new bean, unlike the other int fields, which start at 0.
     */
    private int isServer = 1;
    private boolean isChoose;//是否被选中
    /**
     * Serializing a message also writes this GoodInfoBean when it is non-null, so its class must
     * be serializable for that to succeed.
     */
    private GoodInfoBean goodinfoBean;


    @Override
    public String toString() {
        // Lists only some fields; recvTime, isServer, isChoose and goodinfoBean are left out.
        return "MessageBean [msgId=" + msgId
                + ", msgType=" + msgType
                + ", sendPhone=" + sendPhone
                + ", recvPhone=" + recvPhone
                + ", msgTime=" + msgTime
                + ", msg=" + msg
                + ", infoId=" + infoId
                + ", sendUserName=" + sendUserName + "]";
    }

    public boolean getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }

    public String getRecvTime() {
        return recvTime;
    }

    public void setRecvTime(String recvTime) {
        this.recvTime = recvTime;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getSendPhone() {
        return sendPhone;
    }

    public void setSendPhone(String sendPhone) {
        this.sendPhone = sendPhone;
    }

    public String getRecvPhone() {
        return recvPhone;
    }

    public void setRecvPhone(String recvPhone) {
        this.recvPhone = recvPhone;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getInfoId() {
        return infoId;
    }

    public void setInfoId(long infoId) {
        this.infoId = infoId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public int getIsServer() {
        return isServer;
    }

    public void setIsServer(int isServer) {
        this.isServer = isServer;
    }

	public GoodInfoBean getGoodinfoBean() {
		return goodinfoBean;
	}

	public void setGoodinfoBean(GoodInfoBean goodinfoBean) {
		this.goodinfoBean = goodinfoBean;
	}
    
    
}
