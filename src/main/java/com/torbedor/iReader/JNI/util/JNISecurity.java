/*
 * Declares two native methods, implemented in the "zywd" library, that take a Signature, a
 * KeyFactory and bytes and return bytes.
 */
package com.torbedor.iReader.JNI.util;

import java.security.KeyFactory;
import java.security.Signature;

public class JNISecurity {
    public static final int EDITION_DEJIAN = 2;

    public static native byte[] hash(Signature signature, KeyFactory keyFactory, byte[] bArr);

    public static native byte[] hash2(int i, Signature signature, KeyFactory keyFactory, byte[] bArr);

    static {
        // Loading happens during class initialization, so the library must be present before
        // either native method is first called.
        System.loadLibrary("zywd");
    }
}
