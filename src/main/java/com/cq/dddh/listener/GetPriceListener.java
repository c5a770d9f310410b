/*
 * Callback that delivers a price together with an int id.
 */
package com.cq.dddh.listener;

public interface GetPriceListener {

	public void onGetPrice(float price,int id);
	
}
