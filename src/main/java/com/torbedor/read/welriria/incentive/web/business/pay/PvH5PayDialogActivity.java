/*
 * Variant of the H5 pay page shown over a transparent background. The title text and bar
 * background are transparent, and onCreate clears the window and web view backgrounds. Closing
 * reports the stored result to the native listener before finishing, so it gets notified even when
 * no payment completed.
 */
package com.torbedor.read.welriria.incentive.web.business.pay;

import res.DialogRes;

import app.theme.LayoutRes;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;

import titlebar.TitleBarPresenter;

/**
 * 透明背景的 H5 支付页面，关闭时回调支付结果。
 */
public class PvH5PayDialogActivity extends PvH5PayActivity {

    @Override
    public void setupTitleBar(View view) {
        setTitleBarPresenter(TitleBarPresenter.create(view));
        if (getTitleBarPresenter() != null) {
            getTitleBarPresenter().setIconRes(LayoutRes.TITLE_BAR_ICON);
            getTitleBarPresenter().setTitleColorRes(DialogRes.TRANSPARENT);
            getTitleBarPresenter().setBackgroundRes(DialogRes.TRANSPARENT);
            getTitleBarPresenter().apply();
        }
    }

    @Override
    public void onCloseClicked() {
        super.onCloseClicked();
        // Reports whatever result is stored at close time; before any payment result, that is the
        // default failure state.
        notifyPayResultListener();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every API level except O.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        if (webView != null) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }

        ImmersionBar.with(this)
                .statusBarColorInt(0)
                .statusBarDarkFont(false)
                .fullScreen(false)
                .init();
    }
}
