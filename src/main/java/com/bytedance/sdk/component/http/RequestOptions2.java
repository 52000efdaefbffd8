/*
 * Request options copied from a builder at build time; cacheEnabled stays false unless enableCache
 * is called, and cannot be turned back off.
 */
package com.bytedance.sdk.component.http;

public final class RequestOptions2 {

  public final boolean cacheEnabled;

  RequestOptions2(Builder builder) {
    cacheEnabled = builder.cacheEnabled;
  }

  public static final class Builder {

    boolean cacheEnabled;

    public Builder enableCache() {
      this.cacheEnabled = true;
      return this;
    }

    public RequestOptions2 build() {
      return new RequestOptions2(this);
    }
  }
}
