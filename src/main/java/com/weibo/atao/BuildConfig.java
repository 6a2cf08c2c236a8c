package com.weibo.atao;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
