package com.cq.dddh.widget.tree.checkbox;

/**
 * Data of one checkbox tree node: its id, its parent's id, the title shown and a value.
 */
public class NodeResource {
	private String parentId;
	private String curId;
	private String title;
	private String value;
	private boolean checked;

	public NodeResource(String parentId, String curId, String title, String value) {
		this.parentId = parentId;
		this.curId = curId;
		this.title = title;
		this.value = value;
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

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
