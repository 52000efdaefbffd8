package com.torbedor.read.welriria.web.dsbridge;

/** The answer to an asynchronous call a page made through PvDWebView. */
public interface DsCallback<T> {
    void respond(T value);

    default void complete(T value) {
        respond(value);
    }
}
