package com.quaralia.mobileframe.xinyiwmh;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
