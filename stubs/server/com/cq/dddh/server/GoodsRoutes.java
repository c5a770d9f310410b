package com.cq.dddh.server;

/** Goods and orders: find, publish, bid, sign, my orders. */
public class GoodsRoutes implements Routes {

	@Override
	public void register(Backend b) {
	}
}
