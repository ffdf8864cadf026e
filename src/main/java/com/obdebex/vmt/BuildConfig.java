package com.obdebex.vmt;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
