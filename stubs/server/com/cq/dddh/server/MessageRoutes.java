package com.cq.dddh.server;

/** Messages and the background: the messages tab, heartbeat pushes, unread messages. */
public class MessageRoutes implements Routes {

	@Override
	public void register(Backend b) {
	}
}
