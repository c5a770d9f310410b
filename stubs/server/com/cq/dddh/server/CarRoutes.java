package com.cq.dddh.server;

/** Cars, car source, maps and the tool chest. */
public class CarRoutes implements Routes {

	@Override
	public void register(Backend b) {
	}
}
