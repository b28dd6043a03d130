package com.priratra.orangelock;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
