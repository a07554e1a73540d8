package com.cyronor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
