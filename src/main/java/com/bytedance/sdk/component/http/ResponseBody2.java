/*
 * Abstract response body readable as a stream, source, bytes or text; no accessor here, nor close,
 * declares a checked exception.
 */
package com.bytedance.sdk.component.http;

import java.io.Closeable;
import java.io.InputStream;

public abstract class ResponseBody2 implements Closeable {

  public abstract long getContentLength();

  public abstract InputStream byteStream();

  public abstract BufferedSource2 getSource();

  public abstract byte[] getBytes();

  public abstract String getText();

  public abstract void close();
}
