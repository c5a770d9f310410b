package com.cq.dddh.widget.tree.checkbox;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a TreeListView. Its children are loaded on its first expansion; level 0 is a root.
 */
public class Node {
	private String parentId;
	private String curId;
	private String title;
	private String value;
	private boolean checked;
	private boolean expanded;
	private boolean loaded;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();

	public Node(NodeResource resource) {
		parentId = resource.getParentId();
		curId = resource.getCurId();
		title = resource.getTitle();
		value = resource.getValue();
		checked = resource.isChecked();
	}

	public String getParentId() {
		return parentId;
	}

	public String getCurId() {
		return curId;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public Node getParent() {
		return parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	/** Adds a child; a child of a ticked node starts ticked. */
	public void addChild(Node child) {
		child.parent = this;
		child.checked |= checked;
		children.add(child);
		loaded = true;
	}

	public boolean isChecked() {
		return checked;
	}

	/** Ticks or clears this node and its whole subtree. */
	public void setChecked(boolean checked) {
		this.checked = checked;
		for (Node child : children) {
			child.setChecked(checked);
		}
	}

	/** Ticks or clears this node alone. */
	void setCheckedOnly(boolean checked) {
		this.checked = checked;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/** True once the children have been asked for (or given). */
	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/** A loaded node without children. */
	public boolean isLeaf() {
		return loaded && children.isEmpty();
	}
}
