package com.peldenor.talkingshark;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
