package com.valnetec;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
