/*
 * Callback that receives the list of PoiBean results from a POI query.
 */
package com.cq.dddh.listener;

import com.cq.dddh.bean.PoiBean;

import java.util.List;

/**
 * 设置查询poi地址回调
 */
public interface PoiGetDetailResultListener {
   public void  onPoiGetDetailResultListener(List<PoiBean> poiList);
}
