/*
 * A plain holder for one reply, with its id, text, author name and phone, and publish time as a
 * string, plus accessors only.
 */
package com.cq.dddh.bean;

/**
 * A reply on a company's message board.
 */
public class LogisticsCompanyChildrenMessageBoardBean {
    /**
     * A reply holds no id of its parent message; the parent is known only from the childrenMessage
     * list that contains it.
     */
    private int messageId;
    private String content;
    private String name;
    private String phone;
    private String publishTime;

    public int getMessageId() { return messageId; }
    public void setMessageId(int messageId) { this.messageId = messageId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getPublishTime() { return publishTime; }
    public void setPublishTime(String publishTime) { this.publishTime = publishTime; }
}
