/*
 * Callback interface with one method that receives an int; FujianAdapter stores an instance of it.
 */
package com.cq.dddh.adapter;

public interface AdapterOnCall {
	public void oncall(int num);
}
