package com.obderex;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
