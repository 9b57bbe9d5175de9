package com.google.android.gcm;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
