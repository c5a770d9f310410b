/*
 * A plain holder for one saved search, either built empty and filled by setters or filled at once
 * by the three-argument constructor.
 */
package com.cq.dddh.bean;

/**
 * A search_history row: keywords, time searched and type (1 company, 2 goods).
 */
public class KeyWordsBean {
    private String keywords;
    private String searchtime;
    /**
     * Any int is stored as given; values other than 1 or 2 are not rejected.
     */
    private int type;

    /**
     * Leaves both strings null and type 0, which is neither of the two known types.
     */
    public KeyWordsBean() {
    }

    public KeyWordsBean(String keywords, String searchtime, int type) {
        this.keywords = keywords;
        this.searchtime = searchtime;
        this.type = type;
    }

    public String getKeywords() { return keywords; }
    public void setKeywords(String keywords) { this.keywords = keywords; }
    public String getSearchtime() { return searchtime; }
    public void setSearchtime(String searchtime) { this.searchtime = searchtime; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
