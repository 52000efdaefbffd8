package com.torbedor.security;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.torbedor.security";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Idramaman";
  // Release key placeholder
  public static final byte[] KEY_RELEASE = new byte[]{};
  // Sandbox key placeholder
  public static final byte[] KEY_SANDBOX = new byte[]{};
}
