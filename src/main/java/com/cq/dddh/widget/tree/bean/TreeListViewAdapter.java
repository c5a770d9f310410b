/*
 * ListView adapter that builds a tree of Node objects from arbitrary beans by reading their fields
 * through reflection. It links each node to the first bean whose id equals its pId and orders all
 * nodes depth first in mAllNodes. Only the nodes whose parent is expanded go into mNodes. A row
 * tap toggles that node, rebuilds mNodes and refreshes the list. Subclasses supply the row view,
 * which is then indented by depth.
 */
package com.cq.dddh.widget.tree.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cq.dddh.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter showing beans as a tree in a ListView. Each bean gives its node through its fields id,
 * pId (or pid / parentId) and label (or name). Nodes above defaultExpandLevel start expanded; a tap
 * expands or collapses a node. Subclasses draw one node in getConvertView.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	/** All nodes, depth first. */
	protected List<Node> mAllNodes;
	/** The nodes shown: those whose ancestors are all expanded. */
	protected List<Node> mNodes;
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalAccessException {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Expansion state is set while sorting, so mNodes must be built afterwards.
		mAllNodes = sortedNodes(datas, defaultExpandLevel);
		mNodes = visibleNodes(mAllNodes);
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Read before expandOrCollapse, because that call replaces mNodes and position
				// could then point to another node.
				Node node = mNodes.get(position);
				expandOrCollapse(position);
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/**
	 * Leaves are ignored. Collapsing also collapses the whole subtree, through Node.setExpand.
	 */
	public void expandOrCollapse(int position) {
		Node node = mNodes.get(position);
		if (!node.isLeaf()) {
			node.setExpand(!node.isExpand());
			mNodes = visibleNodes(mAllNodes);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// Indents 30 px per level, so a level 2 node is padded by 60.
		convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
		return convertView;
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

	private static List<Node> visibleNodes(List<Node> all) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : all) {
			// Checking only the direct parent is enough: nodes are expanded top down and
			// collapsing cascades, so an expanded node's ancestors are always expanded too.
			if (node.isRoot() || node.isParentExpand()) {
				setIcon(node);
				result.add(node);
			}
		}
		return result;
	}

	private static void setIcon(Node node) {
		// A leaf gets -1, an expanded node tree_ex and a collapsed node tree_ec.
		node.setIcon(node.isLeaf() ? -1 : node.isExpand() ? R.drawable.tree_ex : R.drawable.tree_ec);
	}

	private static <T> List<Node> sortedNodes(List<T> datas, int defaultExpandLevel) throws IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		for (T t : datas) {
			// A missing or non-numeric id or pid makes parseInt throw NumberFormatException.
			nodes.add(new Node(Integer.parseInt(String.valueOf(fieldValue(t, "id"))),
					Integer.parseInt(String.valueOf(fieldValue(t, "pid", "parentid"))),
					String.valueOf(fieldValue(t, "label", "name"))));
		}
		List<Node> roots = new ArrayList<Node>();
		for (Node n : nodes) {
			for (Node m : nodes) {
				// A node whose pId matches no other node's id becomes a root. For example, the
				// beans (1,0), (2,1) and (3,1) give root 1 with children 2 and 3 in input order,
				// and the result 1, 2, 3.
				if (m.getId() == n.getpId() && m != n) {
					n.setParent(m);
					m.getChildren().add(n);
					break;
				}
			}
			if (n.getParent() == null) {
				roots.add(n);
			}
		}
		List<Node> result = new ArrayList<Node>();
		for (Node root : roots) {
			addDepthFirst(result, root, defaultExpandLevel);
		}
		return result;
	}

	private static void addDepthFirst(List<Node> result, Node node, int defaultExpandLevel) {
		result.add(node);
		// Nodes above that level start expanded. A value of 1 opens only the roots, showing levels
		// 0 and 1, while 0 leaves everything collapsed.
		if (node.getLevel() < defaultExpandLevel) {
			node.setExpand(true);
		}
		for (Node child : node.getChildren()) {
			addDepthFirst(result, child, defaultExpandLevel);
		}
	}

	/** Value of the bean's first field named (case-insensitively) one of names. */
	private static Object fieldValue(Object bean, String... names) throws IllegalAccessException {
		// The search walks up the superclasses. Fields are tried in declaration order, so when a
		// bean has both "label" and "name", whichever is declared first wins.
		for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				for (String name : names) {
					if (f.getName().equalsIgnoreCase(name)) {
						// Lets private bean fields be read.
						f.setAccessible(true);
						return f.get(bean);
					}
				}
			}
		}
		throw new IllegalArgumentException(bean.getClass().getName() + " has no field " + names[0]);
	}
}
