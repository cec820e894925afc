package com.obmerel.user;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
