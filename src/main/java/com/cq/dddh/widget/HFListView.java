/*
 * Combines a pull-to-refresh layout and a list, inflated into this LinearLayout, and turns their
 * gestures into calls on one HFListViewListener. A pull calls onRefresh, and the caller later
 * stops the spinner with setRefreshing(false); with no listener set, the spinner stops at once.
 * Scrolling that comes to rest on the last row calls loadMore, but only while setCanLoadMore(true)
 * is in effect. The remaining methods pass the adapter, item clicks, headers and the empty view on
 * to the inner list.
 */
package com.cq.dddh.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cq.dddh.R;

public class HFListView extends LinearLayout {

    private ListView listview;
    private SwipeRefreshLayout swipeLayout;
    private Context context;

    private HFListViewListener hfListener;
    /**
     * Defaults to false, so loadMore never fires until the caller enables it.
     */
    private boolean canLoadMore;
    private TextView emptyText;

    public HFListView(Context context) {
        this(context, null);
    }

    public HFListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so initView runs once for each instance.
     */
    public HFListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // With this as the root, the layout is attached as children of this view and the returned
        // view is this, so the lookups below find the new children.
        View view = View.inflate(context, R.layout.hf_listview, this);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        listview = (ListView) view.findViewById(R.id.listview);

        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        // The listener fields are already set at this point, because field initializers run after
        // super() and before the rest of the constructor.
        swipeLayout.setOnRefreshListener(refreshListener);
        listview.setOnScrollListener(loadMoreListener);
        emptyText = new TextView(context);
    }

    public void setCanLoadMore(boolean canLoadMore){
        this.canLoadMore = canLoadMore;
    }

    public void setAdapter(BaseAdapter adapter) {
        listview.setAdapter(adapter);
    }

    public void setHFListViewListener(HFListViewListener hfListener){
        this.hfListener = hfListener;
    }

    public void setRefreshing(boolean refreshing){
        swipeLayout.setRefreshing(refreshing);
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(hfListener != null){
                hfListener.onRefresh();
            }else{
                swipeLayout.setRefreshing(false);
            }
        }
    };

    private AbsListView.OnScrollListener loadMoreListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(canLoadMore){
                // State 0 is idle, so this fires once scrolling settles, and again on every later
                // stop at the end. getCount includes header rows: with one header and 10 items,
                // the last position is 10.
                if(scrollState == 0 && view.getLastVisiblePosition() == view.getCount() - 1 ){
                    if(hfListener != null){
                        hfListener.loadMore();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        listview.setOnItemClickListener(onItemClickListener);
    }

    public void setEmptyView(View emptyView){
        listview.setEmptyView(emptyView);
    }

    public void addHeaderView(View header){
        listview.addHeaderView(header);
    }

    /**
     * Callbacks for the two gestures; after onRefresh, the spinner stays on until
     * setRefreshing(false) is called.
     */
    public interface HFListViewListener{

        void onRefresh();
        void loadMore();
    }
}
