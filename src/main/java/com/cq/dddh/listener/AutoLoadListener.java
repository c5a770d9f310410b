/*
 * Scroll listener that asks its callback to load more rows once the list comes to rest at its
 * final item. The owner turns loading on or off with setCanLoadMore.
 */
package com.cq.dddh.listener;

import android.widget.AbsListView;

public class AutoLoadListener implements AbsListView.OnScrollListener {
	  
    //是否可以加载更多  
    private boolean canLoadMore = false;  
      
    private AutoLoadCallBack mCallback;  
      
    public AutoLoadListener(AutoLoadCallBack mCallback) {  
        super();  
        this.mCallback = mCallback;  
    }  
  
    /** 
     * @param canLoadMore the canLoadMore to set 
     */  
    public void setCanLoadMore(boolean canLoadMore) {  
        this.canLoadMore = canLoadMore;  
    }  
  
    @Override  
    public void onScroll(AbsListView view, int firstVisibleItem,  
            int visibleItemCount, int totalItemCount) {  
  
    }  
  
    @Override  
    public void onScrollStateChanged(AbsListView view, int scrollState) {  
    	// For example, with 20 items the callback fires only when scrolling goes idle and the last
    	// visible position is 19.
    	if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && canLoadMore  
    	        && view.getLastVisiblePosition() == (view.getCount() - 1)) {  
    	    mCallback.loadMore(">>>>>执行加载更多");  
    	}  
          
    }  
    /** 
     *  自动加载更多回调接口 
     */  
    public interface AutoLoadCallBack{  
        public void loadMore(String sMsg);  
    }  
  
}
