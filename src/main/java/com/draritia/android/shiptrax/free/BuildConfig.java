package com.draritia.android.shiptrax.free;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
