package com.obmerex.easycar;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
