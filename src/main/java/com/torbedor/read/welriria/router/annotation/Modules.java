/*
 * Carries several caller-module keys; CLASS retention keeps them in bytecode, hidden from runtime
 * reflection.
 */
package com.torbedor.read.welriria.router.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Modules {
    String[] value();//调用方模块的key
}
