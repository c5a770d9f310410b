/*
 * Models one node in a tree of places, each with an id, a name, its parent's and grandparent's ids
 * and names, a level, a checked flag and a centre point. Children are kept in childrenList, which
 * getCountyCount walks one or two levels down depending on level. Every field is filled through
 * constructors or setters. Nothing here keeps the parent fields consistent with where a node
 * actually sits in childrenList.
 */
package com.cq.dddh.bean;

import java.util.ArrayList;
import java.util.List;

public class AddressBean {
    private int id;
    private int upId;
    private String address;
    /**
     * Starts unchecked on every constructor path, since no constructor sets it.
     */
    private boolean checked=false;
    private int level;
    private String upName;
    private int upUpId;
    private String upUpName;
    /**
     * Both coordinates stay 0.0 unless set, because no constructor takes them.
     */
    private double center_lng;
    private double center_lat;

    /**
     * Counts by level. At 1 it sums the child-list sizes of each child, so children with 3 and 4
     * children give 7. At 2 it returns its own child count. Any other level gives 0. Every child
     * list it touches must be non-null.
     */
    public int getCountyCount(){
        int count = 0;
        if (level==1){
            for (AddressBean addressBean : childrenList) {
                count+=addressBean.getChildrenList().size();
            }
        }else if(level==2){
            count=getChildrenList().size();
        }
        return count;
    }

    public int getUpUpId() {
        return upUpId;
    }

    public void setUpUpId(int upUpId) {
        this.upUpId = upUpId;
    }

    public String getUpUpName() {
        return upUpName;
    }

    public void setUpUpName(String upUpName) {
        this.upUpName = upUpName;
    }

    public List<AddressBean> getChildrenList() {
        return childrenList;
    }

    public void setChildrenList(List<AddressBean> childrenList) {
        this.childrenList = childrenList;
    }

    /**
     * Each instance gets its own empty list, so getCountyCount on a fresh bean returns 0 rather
     * than failing. setChildrenList swaps in the given list rather than copying into this one.
     */
    private List<AddressBean> childrenList = new ArrayList<>();
    public AddressBean(){

    }
    public AddressBean(int id,String address){
        this.id=id;
        this.address=address;
    }
    public AddressBean(int id,String address,int upId,String upName){
        this.id=id;
        this.address=address;
        this.upId=upId;
        this.upName=upName;
    }

    public AddressBean(int id,String address,int upId,String upName,int upUpId,String upUpName){
        this.id=id;
        this.address=address;
        this.upId=upId;
        this.upName=upName;
        this.upUpId=upUpId;
        this.upUpName=upUpName;
    }
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getUpName() {
        return upName;
    }

    public void setUpName(String upName) {
        this.upName = upName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getUpId() {
        return upId;
    }

    public void setUpId(int upId) {
        this.upId = upId;
    }

    public double getCenter_lng() {
        return center_lng;
    }

    public void setCenter_lng(double center_lng) {
        this.center_lng = center_lng;
    }

    public double getCenter_lat() {
        return center_lat;
    }

    public void setCenter_lat(double center_lat) {
        this.center_lat = center_lat;
    }
}
