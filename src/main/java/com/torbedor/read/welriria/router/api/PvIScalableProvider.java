/*
 * Provider whose operations are called by method name with varargs, while queryFunction reports
 * whether a name is supported.
 */
package com.torbedor.read.welriria.router.api;

public interface PvIScalableProvider extends PvIProvider {

    Object transact(String methodName, Object... objs);

    boolean queryFunction(String methodName);
}
