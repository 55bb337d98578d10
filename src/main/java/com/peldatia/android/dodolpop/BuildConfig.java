package com.peldatia.android.dodolpop;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
