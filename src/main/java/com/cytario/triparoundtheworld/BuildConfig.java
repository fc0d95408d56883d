package com.cytario.triparoundtheworld;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
