/*
 * Tags a type with a route path; it applies only to types, and CLASS retention keeps it in
 * bytecode but hides it from runtime reflection.
 */
package com.torbedor.read.welriria.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 路由的注解
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface Route {
    String path();
}
