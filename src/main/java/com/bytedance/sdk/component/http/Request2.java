/*
 * Describes an HTTP request through abstract getters, and its Builder assembles one: build returns
 * an anonymous subclass whose getters read the builder's fields on each call, so changing the
 * builder afterwards also changes the built request. toBuilder copies getter results into a new
 * builder that shares the same headers map and tags list.
 */
package com.bytedance.sdk.component.http;

import com.bytedance.sdk.component.connection.pool.ConnectionPool2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Request2 {

  /**
   * Stays at 30000 ms in the base class; requests from build override getTimeoutMillis with the
   * builder's value.
   */
  private long timeoutMillis = 30000;
  public Callback callback;
  public ConnectionPool2 connectionPool;
  private List<String> tags;

  {
    // Each Request2 instance, whether built or copied, gets its own new ConnectionPool2.
    connectionPool = new ConnectionPool2();
  }

  public abstract HttpUrl2 getUrl();

  public abstract String getMethod();

  public abstract String getRequestTag();

  public abstract Object getTag();

  public abstract Map<String, List<String>> getHeaders();

  public abstract RequestOptions2 getOptions();

  public abstract int getRetryCount();

  public long getTimeoutMillis() {
    return timeoutMillis;
  }

  public RequestBody2 getBody() {
    return null;
  }

  public Builder toBuilder() {
    return new Builder(this);
  }

  public List<String> getTags() {
    return tags;
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  public static class Builder {

    private long timeoutMillis = 30000;
    RequestOptions2 options;
    HttpUrl2 url;
    String method;
    String requestTag;
    Object tag;
    /**
     * Defaults to 0 unless retryCount is called.
     */
    int retryCount;
    RequestBody2 body;
    private List<String> tags;
    Map<String, List<String>> headers;

    public Builder() {
      headers = new HashMap<>();
    }

    /**
     * headers is the source request's own map, so addHeader on this builder also changes that
     * request; a null map from getHeaders makes addHeader fail.
     */
    Builder(Request2 request) {
      url = request.getUrl();
      method = request.getMethod();
      headers = request.getHeaders();
      tag = request.getTag();
      body = request.getBody();
      options = request.getOptions();
      retryCount = request.getRetryCount();
      requestTag = request.getRequestTag();
      tags = request.getTags();
      timeoutMillis = request.getTimeoutMillis();
    }

    public Builder url(String url) {
      return url(HttpUrl2.parse(url));
    }

    public Builder options(RequestOptions2 options) {
      this.options = options;
      return this;
    }

    public Builder url(HttpUrl2 url) {
      this.url = url;
      return this;
    }

    public Builder retryCount(int retryCount) {
      this.retryCount = retryCount;
      return this;
    }

    /**
     * Appends instead of replacing, with exact-case keys: addHeader("A","1") then
     * addHeader("A","2") leaves A mapped to [1, 2].
     */
    public Builder addHeader(String name, String value) {
      if (!headers.containsKey(name)) {
        this.headers.put(name, new ArrayList<String>());
      }
      this.headers.get(name).add(value);
      return this;
    }

    /**
     * Delegates to addHeader, so putting the same name twice adds a second value instead of
     * replacing the first.
     */
    public Builder putHeader(String name, String value) {
      return addHeader(name, value);
    }

    /**
     * GET always clears the body to null; method stays null if neither get nor post is called.
     */
    public Builder get() {
      return method("GET", null);
    }

    private Builder method(String method, RequestBody2 body) {
      this.method = method;
      this.body = body;
      return this;
    }

    public Builder post(RequestBody2 body) {
      return method("POST", body);
    }

    public Builder tag(Object tag) {
      this.tag = tag;
      return this;
    }

    public Builder requestTag(String requestTag) {
      this.requestTag = requestTag;
      return this;
    }

    public Builder tags(List<String> tags) {
      this.tags = tags;
      return this;
    }

    public Builder timeoutMillis(long timeoutMillis) {
      this.timeoutMillis = timeoutMillis;
      return this;
    }

    public Request2 build() {
      return new Request2() {
        @Override
        public HttpUrl2 getUrl() {
          return url;
        }

        @Override
        public String getMethod() {
          return method;
        }

        @Override
        public String getRequestTag() {
          return requestTag;
        }

        @Override
        public long getTimeoutMillis() {
          return timeoutMillis;
        }

        @Override
        public RequestBody2 getBody() {
          return body;
        }

        @Override
        public Object getTag() {
          return tag;
        }

        @Override
        public int getRetryCount() {
          return retryCount;
        }

        @Override
        public List<String> getTags() {
          return tags;
        }

        @Override
        public Map getHeaders() {
          return headers;
        }

        @Override
        public RequestOptions2 getOptions() {
          return options;
        }

        @Override
        public String toString() {
          return "";
        }
      };
    }
  }
}
