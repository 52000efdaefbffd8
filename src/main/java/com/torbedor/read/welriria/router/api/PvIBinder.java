/*
 * PvRouter loads implementations by class name from plugin class loaders and calls map on a fresh
 * instance.
 */
package com.torbedor.read.welriria.router.api;

public interface PvIBinder {
    void map();
}
