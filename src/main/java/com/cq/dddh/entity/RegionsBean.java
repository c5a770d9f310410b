/*
 * Carries one region row as mutable properties plus a checked flag for selection state; checked
 * starts false and the ints 0, and nothing here checks that pid refers to an existing row.
 */
package com.cq.dddh.entity;

/**
 * A regions table row (id, regions_name, pid) with its pick state.
 */
public class RegionsBean {
    private int id;
    private int pid;
    private String regions_name;
    private boolean checked;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getPid() { return pid; }
    public void setPid(int pid) { this.pid = pid; }
    public String getRegions_name() { return regions_name; }
    public void setRegions_name(String regions_name) { this.regions_name = regions_name; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
