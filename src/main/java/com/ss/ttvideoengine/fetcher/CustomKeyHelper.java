/*
 * Builds an RSA cipher tied to the engine id and returns its public key. Call getKey before
 * decrypt, because decrypt uses the cipher that getKey stores. Flags set through forceUpdateKey
 * and useExtern only take effect on the next getKey call.
 */
package com.ss.ttvideoengine.fetcher;

import android.content.Context;

import com.ss.ttvideoengine.keystore.TTVideoEngineCipher;
import com.ss.ttvideoengine.keystore.TTVideoEngineCipherFactory;

public class CustomKeyHelper {
    private Context mContext = null;

    private String mEngineId = null;

    /**
     * Starts true, so the first getKey passes forceUpdate unless forceUpdateKey(false) is called
     * first.
     */
    private boolean mForceUpdate = true;
    private boolean mUseExtern = false;

    private TTVideoEngineCipher engineCipher = null;

    public CustomKeyHelper(Context ctx, String engineId) {
        mContext = ctx.getApplicationContext();
        mEngineId = engineId;
    }

    public byte[] decrypt(byte[] in) {
        TTVideoEngineCipher cipher = engineCipher;
        // Returns null until a getKey call has produced a cipher.
        if (cipher == null) {
            return null;
        }
        return cipher.decrypt(in);
    }

    public void forceUpdateKey(boolean force) {
        mForceUpdate = force;
    }

    public byte[] getKey() {
        // For example, engine id "e1" gives cipher id "e1_customkey".
        String id = mEngineId + "_customkey";
        TTVideoEngineCipher.CipherContext context = new TTVideoEngineCipher.CipherContext();
        context.context = mContext;
        context.id = id;
        context.transformation = TTVideoEngineCipher.CipherTransformation.RSA_NONE_PKCS1;
        context.forceUpdate = mForceUpdate;
        context.useExtern = mUseExtern;

        TTVideoEngineCipher cipher = TTVideoEngineCipherFactory.createEngineCipher(context);
        // Stored even when null, so a failed getKey clears any earlier cipher.
        engineCipher = cipher;
        if (cipher == null) {
            return null;
        }
        return cipher.getByte(TTVideoEngineCipher.ByteKey.publicKey);
    }

    public void useExtern(boolean use) {
        mUseExtern = use;
    }
}
