package com.cq.dddh.server;

/** Logistics companies and my company. */
public class CompanyRoutes implements Routes {

	@Override
	public void register(Backend b) {
	}
}
