/*
 * A plain holder for one top-level message, with its company id and its list of replies, plus
 * accessors only.
 */
package com.cq.dddh.bean;

import java.util.List;

/**
 * A message on a company's message board with its replies (filled by GsonUtil, keys = field names).
 */
public class LogisticsCompanyMessageBoardBean {
    /**
     * The ids are ints and stay 0 when never set.
     */
    private int messageId;
    private int companyId;
    private String content;
    private String name;
    private String phone;
    private String publishTime;
    /**
     * This list is null, not empty, until it is set. Because keys match field names, renaming this
     * or any other field changes which key fills it.
     */
    private List<LogisticsCompanyChildrenMessageBoardBean> childrenMessage;

    public int getMessageId() { return messageId; }
    public void setMessageId(int messageId) { this.messageId = messageId; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getPublishTime() { return publishTime; }
    public void setPublishTime(String publishTime) { this.publishTime = publishTime; }
    public List<LogisticsCompanyChildrenMessageBoardBean> getChildrenMessage() { return childrenMessage; }
    public void setChildrenMessage(List<LogisticsCompanyChildrenMessageBoardBean> childrenMessage) { this.childrenMessage = childrenMessage; }
}
