/*
 * Stores one rule as plain properties and does no arithmetic itself, so any fare built from
 * startPrice, startDistance and price is computed by callers. Every int reads 0 until set, which a
 * caller cannot tell apart from a real zero.
 */
package com.cq.dddh.bean;

/**
 * Freight rule of a goods type: startPrice covers startDistance km, then price per km.
 */
public class PriceRuleBean {
    private int id;
    private int goodsType;
    private int startDistance;
    private int startPrice;
    private int price;
    /**
     * Kept as a string; nothing here parses it.
     */
    private String loadsOrVolume;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getGoodsType() { return goodsType; }
    public void setGoodsType(int goodsType) { this.goodsType = goodsType; }
    public int getStartDistance() { return startDistance; }
    public void setStartDistance(int startDistance) { this.startDistance = startDistance; }
    public int getStartPrice() { return startPrice; }
    public void setStartPrice(int startPrice) { this.startPrice = startPrice; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public String getLoadsOrVolume() { return loadsOrVolume; }
    public void setLoadsOrVolume(String loadsOrVolume) { this.loadsOrVolume = loadsOrVolume; }
}
