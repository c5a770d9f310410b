/*
 * Shows a company's lines as an expandable tree in a list, with a back image that closes the
 * screen. The line list arrives as a serializable Intent extra. TreeUtil turns it into tree beans,
 * and a PointTreeAdapter binds them to the list view.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cq.dddh.R;
import com.cq.dddh.bean.CompanyLineBean;
import com.cq.dddh.bean.TreeBean;
import com.cq.dddh.uiadapter.PointTreeAdapter;
import com.cq.dddh.util.TreeUtil;
import com.cq.dddh.widget.tree.bean.Node;
import com.cq.dddh.widget.tree.bean.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class CompanyInfoLine extends Activity {
	private List<TreeBean> lineDatas = new ArrayList<TreeBean>();
	private TreeListViewAdapter lineAdapter;
	private ImageView back_image;
	private ArrayList<CompanyLineBean> companyLineList;
	private ListView listview_line_tree;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companyinfo_line);
		context = this;
		initView();
		// initView must run first, since initData binds the adapter to listview_line_tree.
		initData();
	}

	public void initView() {
		back_image = (ImageView) findViewById(R.id.image_back);
		back_image.setOnClickListener(onclicklistener);
		listview_line_tree = (ListView) findViewById(R.id.listview_line_tree);

	}
	public void initData() {
		companyLineList = (ArrayList<CompanyLineBean>) this
				.getIntent().getSerializableExtra("linelist");
		lineDatas = TreeUtil.initLineDatas(companyLineList);
		try {
			lineAdapter = new PointTreeAdapter<TreeBean>(listview_line_tree,
					this, lineDatas, 10);
			lineAdapter
					.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {

						@Override
						public void onClick(Node node, int position) {
							node.isLeaf();
						}
					});
			listview_line_tree.setAdapter(lineAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Handles only the back image; other ids fall through.
	 */
	View.OnClickListener onclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_back:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
