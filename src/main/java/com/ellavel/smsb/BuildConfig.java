package com.ellavel.smsb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
