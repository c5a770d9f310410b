package com.cq.dddh.server;

/** Publishing goods and my orders: goods types, publish, my released, confirmed and carried goods, offers, carriers, comments. */
public class OrderRoutes implements Routes {

	@Override
	public void register(Backend b) {
	}
}
