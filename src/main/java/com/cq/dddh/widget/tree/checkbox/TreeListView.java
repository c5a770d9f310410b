package com.cq.dddh.widget.tree.checkbox;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cq.dddh.widget.tree.checkbox.TreeAdapter.TreeItemClickListenerInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView of a checkbox tree built from NodeResources (linked by parentId/curId). A row tap expands
 * or collapses its node, the checkbox ticks it; get() gives the ticked nodes.
 */
public class TreeListView extends ListView {
	private TreeAdapter ta;

	public TreeListView(Context context, List<NodeResource> resources, TreeItemClickListenerInterface listener) {
		super(context);
		List<Node> nodes = new ArrayList<Node>();
		for (NodeResource r : resources) {
			nodes.add(new Node(r));
		}
		List<Node> roots = new ArrayList<Node>();
		for (Node n : nodes) {
			Node parent = null;
			for (Node m : nodes) {
				if (m != n && m.getCurId().equals(n.getParentId())) {
					parent = m;
					break;
				}
			}
			if (parent == null) {
				roots.add(n);
			} else {
				parent.addChild(n);
			}
		}
		ta = new TreeAdapter(context, roots, listener);
		setAdapter(ta);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ta.onItemClick(position);
			}
		});
	}

	/** The ticked nodes, depth first. */
	public List<Node> get() {
		return ta.getCheckedNodes();
	}

	public TreeAdapter getTa() {
		return ta;
	}
}
