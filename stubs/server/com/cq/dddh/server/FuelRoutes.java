package com.cq.dddh.server;

/** Fuel card, oil prices, top-up orders and payments. */
public class FuelRoutes implements Routes {

	@Override
	public void register(Backend b) {
	}
}
