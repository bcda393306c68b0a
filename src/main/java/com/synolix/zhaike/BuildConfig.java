package com.synolix.zhaike;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
