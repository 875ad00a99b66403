package com.mc.youyuanhui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
