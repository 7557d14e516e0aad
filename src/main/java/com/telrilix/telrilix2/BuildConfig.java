package com.telrilix.telrilix2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
