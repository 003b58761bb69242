package com.torletor.chat;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
