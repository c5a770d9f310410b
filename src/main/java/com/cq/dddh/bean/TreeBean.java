package com.cq.dddh.bean;

/**
 * A row of a company's line or point tree: its id, its parent's id (0 at the top) and its text.
 * TreeListViewAdapter reads the three fields by name.
 */
public class TreeBean {
    private int id;
    private int pId;
    private String label;

    public TreeBean(int id, int pId, String label) {
        this.id = id;
        this.pId = pId;
        this.label = label;
    }
}
