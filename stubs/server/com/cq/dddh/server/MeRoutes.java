package com.cq.dddh.server;

/** The "me" tab: profile, papers, password, about, points, referral, other users. */
public class MeRoutes implements Routes {

	@Override
	public void register(Backend b) {
	}
}
