/*
 * Factory interface whose single method returns a Holder instance.
 */
package com.cq.dddh.widget;

public interface CBViewHolderCreator<Holder> {
    public Holder createHolder();
}
