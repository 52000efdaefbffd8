/*
 * Prepares a SHA256WithRSA Signature, an RSA KeyFactory and key bytes, then hands them to native
 * code in the library loaded at class initialization, which produces the result. The public hash
 * overloads form a chain: each creates one more object and passes it to the next, ending in the
 * native hash with the edition's ordinal. sr follows the same path for a request body, choosing
 * between two build-time keys. Every public method catches any Exception, prints its stack trace
 * and returns null instead of throwing.
 */
package com.torbedor.security;

import android.os.Build;

import java.security.KeyFactory;
import java.security.Signature;
import java.util.Map;

/**
 * 安全相关 JNI 操作
 */
public class JNISecurity {

    /* RSA加解密算法 */
    public final static String ALGORITHM = "RSA";
    /**
     * Signature algorithm name shared by hash and sr; package-private, so other classes in this
     * package can read it too.
     */
    final static String SIGN_ALGORITHMS = "SHA256WithRSA";

    static {
        /* 加载库 */
        System.loadLibrary("zywd");
    }

    /**
     * 版本
     */
    public enum EDITION {
        /**
         * The native hash receives each constant's ordinal, so inserting, removing or reordering
         * constants changes the number passed for every later one; a new constant also needs a key
         * case in the four-argument hash.
         */
        YIMI_SANDBOX,
        YIMI,
        SUKAN_SANBOX,
        SUKAN,
        EVA_SANDBOX,
        EVA,
        YIKAN_SANDBOX,
        YIKAN,
        FENGYI_SANDBOX,
        FENGYI,
        HAIWAI_SANDBOX,
        HAIWAI,
        OPPO_SANDBOX,
        OPPO,
        DAISUDIANDIAN_SANDBOX,
        DAISUDIANDIAN,
        DEJIAN_SANDBOX,
        DEJIAN,
        /* 得间-老 */
        DEJIAN_OLD,
        VIVO_SANDBOX,
        VIVO,
        SHICHANG_SANDBOX,
        SHICHANG,
        /* oversea */
        SCAN_SANDBOX,
        SCAN_RELEASE,
        OVERSEA_SUBSCRIBE_SANDBOX,
        OVERSEA_SUBSCRIBE_RELEASE,
        MY_SANDBOX,
        MY_RELEASE,
        OVERSEA_FATEDNOVEL_SANDBOX,
        OVERSEA_FATEDNOVEL_RELEASE,
        OVERSEA_NOVELPACK_SANDBOX,
        OVERSEA_NOVELPACK_RELEASE,
        OVERSEA_TASTENOVEL_SANDBOX,
        OVERSEA_TASTENOVEL_RELEASE,
        OVERSEA_MOONSTORIES_SANDBOX,
        OVERSEA_MOONSTORIES_RELEASE,
        OVERSEA_SUKAN_SANDBOX,
        OVERSEA_SUKAN_RELEASE
    }

    /**
     * Entry point for hashing data with an edition's key; it only builds the Signature and leaves
     * the KeyFactory and key lookup to the next overload.
     */
    public static byte[] hash(EDITION edition, byte[] data) {

        try {
            Signature signature = Signature.getInstance(JNISecurity.SIGN_ALGORITHMS);
            return hash(edition, signature, data);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception, for example an unknown algorithm name.
        return null;
    }

    /**
     * Signs a request body together with its parameters and timestamp, using the release or
     * sandbox key from the build configuration; returns null on any failure.
     */
    public static byte[] sr(boolean isRelease, byte[] body, long timestamp, Map<String, String> parameter) {

        try {
            Signature signature = Signature.getInstance(JNISecurity.SIGN_ALGORITHMS);

            // 适配Android 9.0
            KeyFactory keyFactory = null;
            // The KeyFactory lookup has its own try, so a provider failure is only logged;
            // keyFactory then stays null and the check below skips the native call.
            try {
                // Android 9 (API 28) deprecates requesting crypto from the BC provider by name, so
                // newer devices use the default RSA provider and older ones ask for BC explicitly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    keyFactory = KeyFactory.getInstance(ALGORITHM);
                } else {
                    keyFactory = KeyFactory.getInstance(ALGORITHM, "BC");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (null != keyFactory) {
                byte[] key = isRelease ? BuildConfig.KEY_RELEASE : BuildConfig.KEY_SANDBOX;
                // The native sr takes parameter before timestamp, the reverse of this method's
                // order, so the arguments must stay in these positions.
                return sr(isRelease, key, signature, keyFactory, body, parameter, timestamp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the RSA KeyFactory and passes it on; unlike sr, a KeyFactory failure lands in the
     * single catch and returns null directly.
     */
    public static byte[] hash(EDITION edition, Signature signature, byte[] data) {

        try {
            // 适配Android 9.0
            KeyFactory keyFactory = null;
            // Same version split as in sr: default provider from API 28, explicit BC provider
            // below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                keyFactory = KeyFactory.getInstance(ALGORITHM);
            } else {
                keyFactory = KeyFactory.getInstance(ALGORITHM, "BC");
            }

            return hash(edition, signature, keyFactory, data);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Resolves the edition to its key bytes and hands both the key and the edition's ordinal to
     * native code.
     */
    public static byte[] hash(EDITION edition, Signature signature, KeyFactory keyFactory, byte[] data) {

        try {
            byte[] key = null;

            // A null edition makes this switch throw NullPointerException, which the catch turns
            // into a null result; an edition with no case leaves key null.
            switch (edition) {
                case YIMI_SANDBOX:
                    // Editions up to FENGYI take keys from VedioSecurity, those from HAIWAI to
                    // SHICHANG from ReaderSecurity, and the oversea ones from OVERSEA.
                    key = VedioSecurity.KEY_YIMI_SANDBOX;
                    break;
                case YIMI:
                    key = VedioSecurity.KEY_YIMI;
                    break;
                case SUKAN_SANBOX:
                    key = VedioSecurity.KEY_SUKAN_SANDBOX;
                    break;
                case SUKAN:
                    key = VedioSecurity.KEY_SUKAN;
                    break;
                case EVA_SANDBOX:
                    key = VedioSecurity.KEY_EVA_SANDBOX;
                    break;
                case EVA:
                    key = VedioSecurity.KEY_EVA;
                    break;
                case YIKAN_SANDBOX:
                    key = VedioSecurity.KEY_YIKAN_SANDBOX;
                    break;
                case YIKAN:
                    key = VedioSecurity.KEY_YIKAN;
                    break;
                case FENGYI_SANDBOX:
                    key = VedioSecurity.KEY_FENGYI_SANDBOX;
                    break;
                case FENGYI:
                    key = VedioSecurity.KEY_FENGYI;
                    break;
                case HAIWAI_SANDBOX:
                    key = ReaderSecurity.KEY_HAIWAI_SANDBOX;
                    break;
                case HAIWAI:
                    key = ReaderSecurity.KEY_HAIWAI;
                    break;
                case OPPO_SANDBOX:
                    key = ReaderSecurity.KEY_OPPO_SANDBOX;
                    break;
                case OPPO:
                    key = ReaderSecurity.KEY_OPPO;
                    break;
                case DAISUDIANDIAN_SANDBOX:
                    key = ReaderSecurity.KEY_DAISUDIANDIAN_SANDBOX;
                    break;
                case DAISUDIANDIAN:
                    key = ReaderSecurity.KEY_DAISUDIANDIAN;
                    break;
                case DEJIAN_SANDBOX:
                    key = ReaderSecurity.KEY_DEJIAN_SANDBOX;
                    break;
                case DEJIAN:
                    key = ReaderSecurity.KEY_DEJIAN;
                    break;
                case DEJIAN_OLD:
                    key = new byte[0];
                    break;
                case VIVO_SANDBOX:
                    key = ReaderSecurity.KEY_VIVO_SANDBOX;
                    break;
                case VIVO:
                    key = ReaderSecurity.KEY_VIVO;
                    break;
                case SHICHANG_SANDBOX:
                    key = ReaderSecurity.KEY_SHICHANG_SANDBOX;
                    break;
                case SHICHANG:
                    key = ReaderSecurity.KEY_SHICHANG;
                    break;
                case SCAN_SANDBOX:
                    key = OVERSEA.KEY_SCAN_SANDBOX;
                    break;
                case SCAN_RELEASE:
                    key = OVERSEA.KEY_SCAN_RELEASE;
                    break;
                case OVERSEA_SUBSCRIBE_SANDBOX:
                    key = OVERSEA.KEY_OVERSEA_SUBSCRIBE_SANDBOX;
                    break;
                case OVERSEA_SUBSCRIBE_RELEASE:
                    key = OVERSEA.KEY_OVERSEA_SUBSCRIBE_RELEASE;
                    break;
                case MY_SANDBOX:
                    key = OVERSEA.KEY_MY_SANDBOX;
                    break;
                case MY_RELEASE:
                    key = OVERSEA.KEY_MY_RELEASE;
                    break;
                case OVERSEA_FATEDNOVEL_SANDBOX:
                    key = OVERSEA.KEY_OVERSEA_FATEDNOVEL_SANDBOX;
                    break;
                case OVERSEA_FATEDNOVEL_RELEASE:
                    key = OVERSEA.KEY_OVERSEA_FATEDNOVEL_RELEASE;
                    break;
                case OVERSEA_NOVELPACK_SANDBOX:
                    key = OVERSEA.KEY_OVERSEA_NOVELPACK_SANDBOX;
                    break;
                case OVERSEA_NOVELPACK_RELEASE:
                    key = OVERSEA.KEY_OVERSEA_NOVELPACK_RELEASE;
                    break;
                case OVERSEA_MOONSTORIES_SANDBOX:
                    key = OVERSEA.KEY_OVERSEA_MOONSTORIES_SANDBOX;
                    break;
                case OVERSEA_MOONSTORIES_RELEASE:
                    key = OVERSEA.KEY_OVERSEA_MOONSTORIES_RELEASE;
                    break;
                case OVERSEA_TASTENOVEL_SANDBOX:
                    key = OVERSEA.KEY_OVERSEA_TasteNovel_SANDBOX;
                    break;
                case OVERSEA_TASTENOVEL_RELEASE:
                    key = OVERSEA.KEY_OVERSEA_TasteNovel_RELEASE;
                    break;
                case OVERSEA_SUKAN_SANDBOX:
                    key = OVERSEA.KEY_OVERSEA_SUKAN_SANDBOX;
                    break;
                case OVERSEA_SUKAN_RELEASE:
                    key = OVERSEA.KEY_OVERSEA_SUKAN_RELEASE;
                    break;
            }

            // Skips the native call when no key was found, so the method returns null rather than
            // passing a null key.
            if (null != key) {
                // ordinal() ties the native side to declaration order: YIMI_SANDBOX is 0, YIMI is
                // 1 and so on.
                return hash(edition.ordinal(), key, signature, keyFactory, data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Implemented in the library loaded by the static block; if that load fails, class
     * initialization fails and none of these methods can run.
     */
    private static native byte[] sr(boolean isRelease, byte[] key, Signature signature,
                                    KeyFactory keyFactory, byte[] body, Map<String, String> parameter,
                                    long timestamp);

    /**
     * Native counterpart of hash, receiving the edition as its ordinal rather than the enum.
     */
    private static native byte[] hash(int edition, byte[] key, Signature signature, KeyFactory keyFactory, byte[] data);

}
