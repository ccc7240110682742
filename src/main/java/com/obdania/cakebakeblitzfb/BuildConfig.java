package com.obdania.cakebakeblitzfb;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
