package com.prirenia.namastetaxi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
