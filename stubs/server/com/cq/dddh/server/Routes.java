package com.cq.dddh.server;

/**
 * One area of the backend stand-in: registers the URLs of its screens on a Backend. Routes hold no
 * state of their own; all data lives in the Backend (tables, users, files).
 */
public interface Routes {
	void register(Backend b);
}
