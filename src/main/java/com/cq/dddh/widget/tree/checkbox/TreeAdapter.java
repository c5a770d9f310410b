/*
 * ListView adapter for a lazily loaded checkbox tree. It keeps the root list and flattens it into
 * shown, which holds every node reachable through expanded nodes. refresh rebuilds shown after any
 * structural change. A node's children are requested from the listener, or passed in through
 * addChildrenNode, only the first time it is expanded. Ticking a node ticks its subtree, then
 * recomputes each ancestor from its children.
 */
package com.cq.dddh.widget.tree.checkbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cq.dddh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a checkbox tree: the nodes whose ancestors are expanded. Ticking a node ticks its subtree
 * and ticks each ancestor whose children are then all ticked (clears it otherwise).
 */
public class TreeAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<Node> roots;
	private final TreeItemClickListenerInterface listener;
	/**
	 * Row positions index this list, so it must be refreshed whenever expansion or children
	 * change.
	 */
	private List<Node> shown = new ArrayList<Node>();

	/** Gives the children of a node being expanded for the first time. */
	public interface TreeItemClickListenerInterface {
		List<NodeResource> clickTreeItem(Node node);
	}

	public TreeAdapter(Context context, List<Node> roots, TreeItemClickListenerInterface listener) {
		this.inflater = LayoutInflater.from(context);
		this.roots = roots;
		this.listener = listener;
		// Builds the rows before the list first asks for a count.
		refresh();
	}

	/** Gives the node of row position its children (once) and expands it. */
	public void addChildrenNode(int position, List<NodeResource> resources) {
		// Children are added only to a node not yet loaded, and the node is expanded either way.
		Node node = shown.get(position);
		if (!node.isLoaded()) {
			addChildren(node, resources);
		}
		node.setExpanded(true);
		refresh();
	}

	private void addChildren(Node node, List<NodeResource> resources) {
		// The node is marked loaded even for null resources, so the listener is not asked again
		// and the node becomes a leaf.
		node.setLoaded(true);
		if (resources != null) {
			for (NodeResource r : resources) {
				node.addChild(new Node(r));
			}
		}
	}

	/** Expands (loading the children on first use) or collapses the node of row position. */
	public void onItemClick(int position) {
		Node node = shown.get(position);
		// Children are requested only when expanding an unloaded node. Without a listener the node
		// stays unloaded and keeps its expander.
		if (!node.isExpanded() && !node.isLoaded() && listener != null) {
			addChildren(node, listener.clickTreeItem(node));
		}
		node.setExpanded(!node.isExpanded());
		refresh();
	}

	public void setChecked(Node node, boolean checked) {
		node.setChecked(checked);
		// Each ancestor becomes the AND of its children, set alone so siblings keep their state.
		// For example, ticking child a while sibling b is clear leaves the parent clear, and
		// ticking b afterwards ticks it.
		for (Node p = node.getParent(); p != null; p = p.getParent()) {
			boolean all = true;
			for (Node child : p.getChildren()) {
				all &= child.isChecked();
			}
			p.setCheckedOnly(all);
		}
		notifyDataSetChanged();
	}

	/** The ticked nodes, depth first. */
	public List<Node> getCheckedNodes() {
		List<Node> result = new ArrayList<Node>();
		collect(roots, result, true);
		return result;
	}

	private void collect(List<Node> nodes, List<Node> result, boolean checkedOnly) {
		for (Node n : nodes) {
			if (!checkedOnly || n.isChecked()) {
				result.add(n);
			}
			// When collecting ticked nodes, the walk covers all loaded children whatever their
			// expansion. When collecting rows, it descends only into expanded nodes.
			if (checkedOnly || n.isExpanded()) {
				collect(n.getChildren(), result, checkedOnly);
			}
		}
	}

	private void refresh() {
		List<Node> list = new ArrayList<Node>();
		collect(roots, list, false);
		shown = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.checkbox_tree_list_item, parent, false);
		}
		final Node node = shown.get(position);
		final CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
		ImageView ivec = (ImageView) convertView.findViewById(R.id.ivec);
		((TextView) convertView.findViewById(R.id.itemvalue)).setText(node.getTitle());
		cb.setChecked(node.isChecked());
		// The listener is rebound on each bind, so a recycled row ticks its current node.
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click has already toggled the box, so isChecked is the new state.
				setChecked(node, cb.isChecked());
			}
		});
		// An unloaded node is not a leaf, so it shows an expander until its children are known.
		if (node.isLeaf()) {
			ivec.setVisibility(View.INVISIBLE);
		} else {
			ivec.setVisibility(View.VISIBLE);
			ivec.setImageResource(node.isExpanded() ? R.drawable.tree_ex : R.drawable.tree_ec);
		}
		// Indents 35 px per level.
		convertView.setPadding(node.getLevel() * 35, 0, 0, 0);
		return convertView;
	}
}
