/*
 * Carries one caller-module key; CLASS retention keeps it in bytecode, hidden from runtime
 * reflection.
 */
package com.torbedor.read.welriria.router.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Module {
    String value();//调用方模块的key
}
