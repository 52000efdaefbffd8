/*
 * Dispatch contract whose subclasses set the request limit and list running and ready calls; by
 * default the limit reads 64 and the executor is null.
 */
package com.bytedance.sdk.component.http;

import java.util.List;
import java.util.concurrent.ExecutorService;

public abstract class Dispatcher2 {

  public int getMaxRequests() {
    return 64;
  }

  public abstract void setMaxRequests(int maxRequests);

  public ExecutorService getExecutorService() {
    return null;
  }

  public abstract List<Call2> getRunningCalls();

  public abstract List<Call2> getReadyCalls();
}
