/*
 * Unchecked exception for a route lookup failure, carrying only a message.
 */
package com.torbedor.read.welriria.router.api;

public class PvNoRouteFoundException extends RuntimeException{

    public PvNoRouteFoundException(String message) {
        super(message);
    }
}
