package com.cq.dddh;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
