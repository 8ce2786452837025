package com.fenrifen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
