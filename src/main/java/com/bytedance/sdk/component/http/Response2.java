/*
 * Abstract HTTP response exposing code, message, protocol, body and metadata. close is redeclared
 * without IOException, so closing needs no catch, while readString may still throw IOException.
 */
package com.bytedance.sdk.component.http;

import java.io.Closeable;
import java.io.IOException;

public abstract class Response2 implements Closeable {

  public abstract int getCode();

  public abstract String getMessage();

  public abstract boolean isSuccessful();

  public abstract Protocol2 getProtocol();

  public abstract ResponseBody2 getBody();

  public abstract String readString() throws IOException;

  public abstract long getContentLength();

  public abstract MediaType2 getMediaType();

  public abstract long getReceivedAt();

  public abstract void close();
}
