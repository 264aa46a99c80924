package com.velnorix.in;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
