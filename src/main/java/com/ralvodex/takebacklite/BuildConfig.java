package com.ralvodex.takebacklite;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
