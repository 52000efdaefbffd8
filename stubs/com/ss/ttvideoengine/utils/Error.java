// Stand-in for Volcengine TTVideoEngine's com.ss.ttvideoengine.utils.Error (not served here).
package com.ss.ttvideoengine.utils;

public class Error {
    public final String domain;
    public final int code;

    public Error(String domain, int code) {
        this.domain = domain;
        this.code = code;
    }

    @Override public String toString() { return "Error{domain=" + domain + ", code=" + code + "}"; }
}
