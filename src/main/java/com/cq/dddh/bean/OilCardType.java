/*
 * Holds a card type as two Strings, a constname and a sort value, each null until its setter runs.
 */
package com.cq.dddh.bean;

/**
 * 卡类型的值
 */
public class OilCardType {
    private String constname;
    private String sort;
    //卡名
    public String getConstname() {
        return constname;
    }

    public void setConstname(String constname) {
        this.constname = constname;
    }


    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
