package com.cq.dddh.widget.tree.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a TreeListViewAdapter tree: id, parent id (pId) and label of a bean.
 */
public class Node {
	private int id;
	private int pId;
	private String name;
	/** Drawable of the expand/collapse mark; -1 for a leaf. */
	private int icon = -1;
	private boolean isExpand;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();

	public Node(int id, int pId, String name) {
		this.id = id;
		this.pId = pId;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public int getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public boolean isExpand() {
		return isExpand;
	}

	/** Collapsing a node collapses its whole subtree. */
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		if (!isExpand) {
			for (Node child : children) {
				child.setExpand(false);
			}
		}
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	/** 0 for a root. */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isParentExpand() {
		return parent == null || parent.isExpand();
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}
}
