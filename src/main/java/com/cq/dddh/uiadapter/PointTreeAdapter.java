/*
 * Builds each visible row of a tree list. The inherited tree adapter supplies the node for each
 * position, and this class fills in only the node's icon and name, reusing a recycled row when one
 * is passed.
 */
package com.cq.dddh.uiadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.widget.tree.bean.Node;
import com.cq.dddh.widget.tree.bean.TreeListViewAdapter;

import java.util.List;

/**
 * A company's line or pickup-point tree: each node's expand mark and label.
 */
public class PointTreeAdapter<T> extends TreeListViewAdapter<T> {

	public PointTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalAccessException {
		// Any IllegalAccessException from the base constructor goes straight to the caller.
		super(mTree, context, datas, defaultExpandLevel);
	}

	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.point_list_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
		// An icon of -1 means the node has none, and INVISIBLE keeps the icon's space in the row.
		// The VISIBLE branch is needed because a recycled row may arrive with its icon hidden.
		if (node.getIcon() == -1) {
			icon.setVisibility(View.INVISIBLE);
		} else {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(node.getIcon());
		}
		((TextView) convertView.findViewById(R.id.id_treenode_label)).setText(node.getName());
		return convertView;
	}
}
