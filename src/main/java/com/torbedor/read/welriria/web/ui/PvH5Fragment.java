/*
 * Base fragment for H5 pages: it builds a layered layout with the web view in the middle and a
 * state view layer on top, then loads originUrl on the first resume. isLoaded marks that a load
 * has been started, which keeps later resumes from loading again. Load results come back through
 * H5WebViewClient, which switches the state view to content or to error. Back presses walk the web
 * history first and close the activity only when there is none left. Subclasses fill in the hooks
 * that onCreateView calls after the views exist.
 */
package com.torbedor.read.welriria.web.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.read.welriria.R;
import com.torbedor.read.welriria.business.base.PvEvaFragment;

import app.ads.DramaPayJsBridge;
import app.track.Trackable;
import org.json.JSONObject;
import resources.PageStateRes;
import stateview.BaseWebViewClient;
import titlebar.PvTitleBar;

/**
 * Base of the H5 fragments: a web view under a background layout, with a state view for loading
 * and errors. The page at originUrl (argument "url") loads on the first resume.
 */
public abstract class PvH5Fragment extends PvEvaFragment {
    protected RelativeLayout rootLayout;
    protected View rootView;
    protected LinearLayout backgroundView;
    protected LinearLayout contentView;
    protected FrameLayout emptyView;
    protected FavorWebView webView;
    protected String originUrl;
    /**
     * Set when a load starts, not when it finishes; it is false again whenever a new web view is
     * built.
     */
    protected boolean isLoaded;
    protected boolean isImmersive = true;
    private BaseWebViewClient stateView;
    protected PvTitleBar titleBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A URL that a subclass set before onCreate is kept; the "url" argument is read only when
        // originUrl is still empty.
        if (TextUtils.isEmpty(originUrl) && getArguments() != null) {
            originUrl = getArguments().getString("url");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Later children of a RelativeLayout draw on top, so the order is background, then content
        // with the web view, then emptyView over both for the state view.
        rootLayout = new RelativeLayout(inflater.getContext());
        backgroundView = new LinearLayout(inflater.getContext());
        backgroundView.setId(R.id.background_layout);
        rootLayout.addView(backgroundView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView = new LinearLayout(inflater.getContext());
        contentView.setId(R.id.content_layout);
        contentView.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(contentView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView = new FavorWebView(inflater.getContext());
        // The new web view has shown nothing yet, so the next resume must load it again, for
        // example after the view is recreated.
        isLoaded = false;
        webView.setWebViewClient(new H5WebViewClient());
        contentView.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new FrameLayout(inflater.getContext());
        rootLayout.addView(emptyView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView = rootLayout;
        // These hooks run in this order and only after webView and emptyView exist; subclasses
        // that override them can rely on both.
        initViews();
        setupTitleBar(rootView);
        setupStateView(emptyView);
        addJavascriptInterface();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle, so the callback goes away with the view and never sees the
        // null webView left by onDestroyView.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    onPageExit();
                }
            }
        });
    }

    protected void initViews() {
    }

    protected void setupTitleBar(View view) {
    }

    protected void bindTitleBar(PvTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    protected void setupStateView(View view) {
        // The state layer wraps emptyView; its retry action calls retryLoad, which loads even
        // after an earlier attempt.
        BaseWebViewClient state = BaseWebViewClient.wrap(view);
        state.setOnRetryListener(this::retryLoad);
        state.setEmptyRes(PageStateRes.EMPTY);
        state.setErrorRes(PageStateRes.ERROR);
        state.setLoadingRes(PageStateRes.LOADING);
        state.setup();
        setStateView(state);
    }

    protected void setStateView(BaseWebViewClient stateView) {
        this.stateView = stateView;
    }

    protected void addJavascriptInterface() {
        webView.addJavascriptInterface(new DramaPayJsBridge(this, webView), "");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
        // Only the first resume loads the page; later resumes skip it because isLoaded stays true.
        if (!isLoaded) loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) webView.onPause();
    }

    protected void loadData() {
        // With no web view or no URL nothing happens and isLoaded stays false, so the next resume
        // tries again.
        if (webView == null || TextUtils.isEmpty(originUrl)) return;
        isLoaded = true;
        if (stateView != null) stateView.showLoading();
        webView.loadUrl(originUrl);
    }

    /**
     * Clearing the history makes back exit the page, and the next resume loads the page again.
     */
    protected void resetWebState() {
        isLoaded = false;
        if (webView != null) webView.clearHistory();
    }

    protected void reloadPage() {
        refresh();
    }

    /**
     * A page never loaded gets a first load; otherwise the current page reloads under the loading
     * state.
     */
    protected void refresh() {
        if (!isLoaded) {
            loadData();
        } else if (webView != null) {
            if (stateView != null) stateView.showLoading();
            webView.reload();
        }
    }

    protected void retryLoad() {
        isLoaded = false;
        loadData();
    }

    protected void showNoNetwork() {
        if (stateView != null) stateView.showError();
    }

    /**
     * Goes to the same error state as no network.
     */
    protected void showNetworkError() {
        showNoNetwork();
    }

    protected void onLoadFinished() {
        if (stateView != null) stateView.showContent();
    }

    /** The page is left (back with no web history): closes the activity. */
    protected void onPageExit() {
        if (getActivity() != null) getActivity().finish();
    }

    /** The page adds nothing to its events; they go on to the parent track. */
    @Override
    public boolean onTrackEvent(@NonNull Trackable trackable, @NonNull String event, @Nullable JSONObject params) {
        // Returning false leaves every event to the parent track unchanged.
        return false;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // The web view is taken out of its parent before destroy, and the field is set to null
            // so onPause and the back handler skip it afterwards.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) parent.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    private class H5WebViewClient extends WebViewClient {
        /**
         * This flag covers one page load: it is reset when the page starts, and only main-frame
         * errors set it, so a failed image does not show the error view.
         */
        private boolean failed;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            failed = false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) failed = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // If the main frame fails, onReceivedError sets the flag and then this shows the error
            // view instead of the content.
            if (failed) {
                showNetworkError();
            } else {
                onLoadFinished();
            }
        }
    }
}
