/*
 * Retained platform Fragment whose onActivityResult hands every result to the Callback set through
 * the chainable setCallback.
 */
package com.torbedor.read.welriria.router.api;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 * 通过在当前Activity宿主上添加一个Fragment来完成ForResult功能.
 */
public class PvCallbackFragment extends Fragment {
    /**
     * While unset, incoming results are dropped after the superclass handles them.
     */
    private Callback callback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes so the stored callback is still there
        // when the result arrives.
        setRetainInstance(true);
    }


    public PvCallbackFragment setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }
}
