/*
 * Declares an empty utility class that cannot be instantiated from outside.
 */
package com.torbedor.security;

public final class SecurityUtils {
    private SecurityUtils() {

    }
}
