/*
 * Hosts a single web page inside an activity: onCreate reads the URL, title, header flag and
 * optional POST body from the launching intent, builds the views, installs the web clients, writes
 * a session cookie and starts the load. The inner WebClient and ChromeClient feed page events back
 * into shared state (loadRequested, pageFinished, pendingPageTitle, currentUrl), which decides
 * between content and error state and when the title is shown. Cookies are written through
 * setCookie, and lastCookieUrl stops a repeat write for the same URL. onResume compares the login
 * state and user id with the stored ones and, on any change, rewrites cookies and reloads. Back
 * presses first go to an optional listener, then to the web history, then close the page.
 */
package com.torbedor.read.welriria.web.ui;

import app.InstallSourceUtil;
import app.AppLaunchInfo;
import app.MainThreadHandler;
import app.ScreenUtil;
import app.grade.model.CommonPrefs;
import app.net.http.HttpProvidersKt;
import res.ColorIds;
import res.LayoutIds;
import res.ResourceIds;
import renvilin.WebProviderFinder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bytedance.android.monitor.webview.WebViewMonitorHelper;
import com.gyf.immersionbar.ImmersionBar;
import com.torbedor.read.welriria.PvLOG;
import com.torbedor.read.welriria.business.base.PvEvaActivity;
import com.torbedor.read.welriria.web.ui.view.PvWebProgress;
import titlebar.TitleBarPresenter;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Subclasses customise the page through the protected hooks (setupTitleBar, onTitleReceived,
 * onUrlChanged, onFinishCleanup, createWebView) without replacing the creation sequence in
 * onCreate.
 */
public abstract class BaseWebActivity extends PvEvaActivity implements View.OnClickListener {
    public static final String EXTRA_HTTP_OPTION_POST_DATA = "postData";
    public static final String EXTRA_HTTP_OPTION_URL = "url";
    public static final String EXTRA_SHOW_HEADER = "showHeader";
    private static final String TAG = "BaseWebActivity";
    protected boolean baseCreated = false;
    private ValueCallback<Uri[]> filePathCallback;
    protected View backButton;
    private ActivityResultLauncher<Intent> launcher;
    private BackPressedListener backPressedListener;

    @Nullable
    private VisibilityListener visibilityListener;
    /**
     * A back press listener can set this to true so that onBackPressed returns without navigating
     * or closing.
     */
    public boolean backPressIntercepted = false;

    @Nullable
    protected String currentUrl;
    /**
     * Set by requestDisallowTouch and applied again on every touch in dispatchTouchEvent.
     */
    private boolean disallowTouchIntercept;
    protected View headerView;

    /**
     * URL that last received a cookie from syncCookieForUrl or resetCookies; a sync for the same
     * URL is skipped.
     */
    private String lastCookieUrl = null;
    /**
     * Set in onPause; onResume uses it to know the page is coming back from the background and
     * clears it after scheduling the redraw.
     */
    private boolean paused = false;

    @Nullable
    protected String postData;
    private boolean resumed = false;

    @Nullable
    protected RelativeLayout rootLayout;
    protected boolean showHeader;
    protected PvWebProgress progressBar;
    protected RelativeLayout webContainer;

    @Nullable
    protected FavorWebView webView;

    protected TextView titleView;
    /**
     * True from the start of a load until a load error clears it; onPageFinished reads it to
     * choose content or error state.
     */
    boolean loadRequested;
    @Nullable
    protected String url;

    boolean titlePending;

    @Nullable
    protected String title;

    @Nullable
    protected String pendingTitle;
    /**
     * Title that arrived before the page finished; onPageFinished applies it and onPageStarted
     * clears it.
     */
    private String pendingPageTitle = null;
    private boolean pageFinished = false;
    /**
     * When true, canGoBackInWebView reports false, so back closes the page instead of walking the
     * web history.
     */
    protected boolean openInWebview = false;
    /**
     * Login state and user id from the last check; checkLoginChanged compares the provider's
     * current values against these two fields.
     */
    private boolean loggedIn = false;
    protected String userId = "";

    // Remembers where the last touch was released (ACTION_UP)
    private static boolean recordTouchY(float[] touchY, View view, MotionEvent motionEvent) {
        // Action 1 is MotionEvent.ACTION_UP; returning false leaves the touch to the web view as
        // usual.
        if (motionEvent.getAction() == 1) {
            touchY[0] = motionEvent.getY();
        }
        return false;
    }

    /**
     * A web view that is already present is reused only if it was made for the same context as the
     * root layout; otherwise a new one is made, kept invisible on a black background until
     * onPageFinished reveals it, and inserted at index 0 so the container's other children draw
     * above it.
     */
    private void initViews() {
        this.rootLayout = findViewById(ResourceIds.webRoot);
        this.webContainer = findViewById(ResourceIds.webContainer);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (this.webView == null || (webView.hostContext != rootLayout.getContext())) {
            webView = createWebView(rootLayout.getContext());
            webView.setVisibility(View.INVISIBLE);
            webView.setBackgroundColor(0xFF000000);
        }
        webContainer.addView(webView,0,layoutParams);
        headerView = findViewById(ResourceIds.header);
        titleView = findViewById(ResourceIds.title);
        backButton = headerView.findViewById(ResourceIds.back);
        backButton.setOnClickListener(this);
        progressBar = findViewById(ResourceIds.progress);
        progressBar.setColors("#FFEB90", "#FFEB90");
        setupTitleBar(headerView);
    }

    @Nullable
    private TitleBarPresenter titleBarPresenter;

    /** Pages style their title bar (the header view) here, once the views exist. */
    public void setupTitleBar(View view) {
    }

    @Nullable
    public TitleBarPresenter getTitleBarPresenter() {
        return titleBarPresenter;
    }

    /** Until a page sets its own action, the title bar icon closes the page. */
    public void setTitleBarPresenter(@Nullable TitleBarPresenter presenter) {
        titleBarPresenter = presenter;
        if (presenter != null) presenter.setActionListener(this::onCloseClicked);
    }

    public void onCloseClicked() {
        finish();
    }

    /**
     * Bottom padding follows the keyboard when it is open and the navigation bar otherwise; for
     * example with a keyboard inset of 800 and a navigation bar of 120 the padding is 800, and
     * with the keyboard closed it is 120. The touch listener feeds touchY so the inset handler
     * knows where the user last tapped.
     */
    @RequiresApi(api=30)
    private void setupInsets(View v) {
        float[] touchY = { 0f };
        webView.setOnTouchListener((view, motionEvent) -> recordTouchY(touchY, view, motionEvent));
        // Without this the window would not deliver keyboard insets to the listener, so the
        // padding would not track the keyboard.
        getWindow().setDecorFitsSystemWindows(false);
        ViewCompat.setOnApplyWindowInsetsListener(v, (view, windowInsets) -> {
            int keyboardHeight = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            int navBarHeight = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            if (keyboardHeight > 0) {
                // Keep the focused field visible when the keyboard covers the lower half
                if(touchY[0] > ScreenUtil.getScreenHeight(this)/2f && webView != null){
                    webView.scrollTo(0,ScreenUtil.getScreenHeight(this));
                }
                navBarHeight = keyboardHeight;
            }

            v.setPadding(0, 0, 0, navBarHeight);
            return windowInsets;
        });
    }

    private void setNavBarPadding(View v) {
        v.setPadding(0,0,0,getNavBarHeight());
    }

    /**
     * Reads the platform's own navigation bar dimension by name and returns 0 when the resource is
     * absent; used on API levels below 30 where the insets listener is not installed.
     */
    private int getNavBarHeight() {
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen",
            "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    
    public void goBackAsync() {
        this.runOnUiThread(()->this.goBackOrFinish());
    }

    public void hideProgress() {
        if(progressBar != null){
            progressBar.finish();
        }
    }

    /** The page's loading state is its progress bar; error and content end it (callers set the web view). */
    protected void showLoading() {
        if (progressBar != null) progressBar.start();
    }

    protected void showError() {
        hideProgress();
    }

    protected void showContent() {
        hideProgress();
    }

    
    /**
     * Must run after initViews and readIntentExtras, because it uses the web view, title view,
     * container and the title read from the intent.
     */
    protected void setupPage() {
        if(titleView!= null){
            titleView.setText(title);
        }
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void messageFromWeb(Object dataFromWeb) {
                TextUtils.isEmpty((CharSequence) dataFromWeb);
            }
        }, "jsBridgeOperator");
        // Remote debugging of page contents is switched on only when InstallSourceUtil reports the
        // source as resolved.
        if(InstallSourceUtil.sourceResolved){
            WebView.setWebContentsDebuggingEnabled(true);
        }
        bindViewMonitor(webContainer);
        if (webContainer != null) {
            if (Build.VERSION.SDK_INT >= 30) {
                setupInsets(webContainer);
            } else {
                setNavBarPadding(webContainer);
            }
        }
    }

    
    public boolean canGoBackInWebView() {
        if(openInWebview) return false;
        if(webView == null)return false;
        return webView.canGoBack();
    }

    
    protected void onTitleReceived(@Nullable String title) {
    }

    
    /**
     * Load flags are reset before the request so the page events start from a clean state. A
     * non-empty postData sends a POST with the string's bytes in the platform default charset;
     * otherwise a plain GET of url is issued.
     */
    public void loadUrl() {
        if(webView == null)return;
        loadRequested = true;
        titlePending = false;
        startProgress();
        if (TextUtils.isEmpty(postData)) {
            WebViewMonitorHelper.getInstance().onLoadUrl(webView,url);
            webView.loadUrl(url);
        } else {
            WebViewMonitorHelper.getInstance().onLoadUrl(webView,url);
            webView.postUrl(url, postData.getBytes());
        }
    }

    
    /**
     * Applies the flag at once to the web view's parent and stores it so dispatchTouchEvent can
     * apply it again on each later touch.
     */
    public void requestDisallowTouch(boolean disallow) {
        disallowTouchIntercept = disallow;
        if (webView != null && webView.getParent() != null) {
            webView.getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }

    
    protected String setCookie(@Nullable String url) {
        String originUrl;
        if (!TextUtils.isEmpty(url)) {
            originUrl = url;
        }
        else if(!TextUtils.isEmpty(this.url)){
            originUrl = this.url;
        }else {
            originUrl = getIntent().getStringExtra(EXTRA_HTTP_OPTION_URL);
        }

        if (TextUtils.isEmpty(originUrl)) {
            PvLOG.logWarn(TAG, "setCook: target url is empty, skip");
            return null;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            String paramsValue = HttpProvidersKt.getHttp().appendUrlParams(originUrl, params);
            String cookieString;
            boolean overrideSt = !TextUtils.isEmpty(paramsValue) && !paramsValue.contains(originUrl);
            if (overrideSt) {
                cookieString = "_zypps=" + paramsValue;
            } else {
                String query = HttpProvidersKt.getHttp().buildQueryString(params);
                cookieString = "_zypps=" + URLEncoder.encode(query);
            }
            PvLOG.logDebug(TAG, "setCook: " + originUrl);
            CookieManager.getInstance().setCookie(originUrl, cookieString);
            return originUrl;
        } catch (Exception e) {
            PvLOG.logErrorWithThrowable(TAG, "setCook failed: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * A string with an http or https scheme counts as local at once; one without a scheme counts
     * only if it contains the host of the provider's H5 address, and a failing provider lookup
     * gives false.
     */
    private boolean isLocalUrl(String url) {
        if (!url.contains("http://") && !url.contains("https://")) {
            try {
                String webUrl = WebProviderFinder.requireWebProvider().getH5Host();
                if (!TextUtils.isEmpty(webUrl) && url.contains(Uri.parse(webUrl).getHost())) {
                    return true;
                }
            } catch (Exception ignored) {
            }
            return false;
        } else {
            return true;
        }
    }


    public void setBackPressedListener(BackPressedListener listener) {
        backPressedListener = listener;
    }

    public void setVisibilityListener(@Nullable VisibilityListener listener) {
        visibilityListener = listener;
    }


    
    /**
     * The title is hidden even when no web view exists; the web view is made invisible only after
     * the progress bar has been ended.
     */
    public void showErrorState() {
        if(titleView != null){
            titleView.setVisibility(View.GONE);
        }
        if(webView == null)return;
        showError();
        webView.setVisibility(View.INVISIBLE);
    }

    public void showContentState() {
        if(titleView != null){
            titleView.setVisibility(View.VISIBLE);
        }
        if(webView == null) return;
        webView.setVisibility(View.VISIBLE);
        showContent();
    }

    public void startProgress() {
        showLoading();
    }

    public void updateProgress(final int progress) {
        if(progressBar != null){
            progressBar.setProgress(progress);
        }
    }

    public void reloadPage() {
        loadUrl();
    }

    
    protected void onUrlChanged(WebView view, String newUrl) {
        checkUrlAndSync(newUrl);
    }

    @JavascriptInterface
    protected void addJavascriptInterface() {
    }

    /**
     * With the header hidden the status bar colour is set to 0 (transparent); with it shown the
     * title bar view is passed to ImmersionBar. Both branches use the same navigation bar colour
     * and light icons.
     */
    public void setHeaderVisible(boolean visibility) {
        if(headerView == null)return;
        headerView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        if (!visibility) {
            ImmersionBar.with(this).statusBarColorInt(0).statusBarDarkFont(false).navigationBarColorInt(AppLaunchInfo.getApplication().getColor(ColorIds.barColor)).navigationBarDarkIcon(false).init();
        } else {
            ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColorInt(AppLaunchInfo.getApplication().getColor(ColorIds.barColor)).navigationBarDarkIcon(false).titleBar(ResourceIds.titleBar).init();
        }
    }

    public void onPageLoadStart() {
        if (progressBar != null) progressBar.start();
        showLoading();
    }

    /**
     * The removal runs asynchronously and its callback only logs the result. Recording the
     * returned URL in lastCookieUrl makes a following syncCookieForUrl for the same URL a no-op.
     */
    protected void resetCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                PvLOG.logDebug(TAG, "p >onReceiveValue " + value);
            }
        });
        String cUrl = setCookie(null);
        lastCookieUrl = cUrl;
        cookieManager.flush();
        PvLOG.logDebug(TAG, "syncCookie: completed, lastCookieUrl set to: " + lastCookieUrl);
    }


    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asked again on every event because a parent resets this request at the start of each new
        // gesture, so a single call would last only one gesture.
        if (disallowTouchIntercept && webView != null && webView.getParent() != null) {
            webView.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // The cleanup hook runs before the activity is marked finishing, so subclasses still see
        // their full state.
        onFinishCleanup();
        super.finish();
    }

    protected void onFinishCleanup() {
    }

    @NonNull
    protected FavorWebView createWebView(Context context){
        return new FavorWebView(context);
    }

    /**
     * parseResult gives null when the chooser was cancelled, and that null is still passed on. The
     * web view expects exactly one answer per request, so the callback is cleared after use and a
     * stray later result does nothing.
     */
    private void handleFileChooserResult(ActivityResult result) {
        Uri[] results = WebChromeClient.FileChooserParams.parseResult(result.getResultCode(),result.getData());
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    /**
     * Returns true only when the chooser intent was created and launched; any other case,
     * including a thrown exception, returns false without keeping the callback.
     */
    protected boolean onOpenFileChooser(
            WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams
    ) {
        if (fileChooserParams != null) {
            try {
                Intent intent = fileChooserParams.createIntent();
                if (intent != null) {
                    this.filePathCallback = filePathCallback;
                    launcher.launch(intent);
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Runs after initViews, so the views exist but the url does not yet. A hideNav query value
     * overrides the header extra, for example "?hideNav=true" hides the header whatever the extra
     * says. If the url extra is missing, url stays null, the contains call throws, and the catch
     * leaves showHeader as the extra and openInWebview false.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            url = appendPutUserParam(intent.getStringExtra(EXTRA_HTTP_OPTION_URL));
            title = intent.getStringExtra("title");
            showHeader = intent.getBooleanExtra(EXTRA_SHOW_HEADER,false);
            try {
                if(url.contains("hideNav=")){
                    Uri urip = Uri.parse(url);
                    showHeader = !urip.getBooleanQueryParameter("hideNav", false);
                }
                openInWebview = url.contains("client_open_type=webview");
            }catch (Exception ignored){}
            postData = intent.getStringExtra(EXTRA_HTTP_OPTION_POST_DATA);
        }
    }

    /**
     * Reports a change when either the login flag or the user id differs from the stored values,
     * and then stores the new ones. A failing user info lookup yields an empty id, so a previously
     * known id then counts as a change.
     */
    private boolean checkLoginChanged() {
        boolean newLoginStatus = WebProviderFinder.requireWebProvider().isLoggedIn();
        String newUserId = "";
        try {
            JSONObject info = WebProviderFinder.requireWebProvider().getUserInfo();
            newUserId = info.optString("user_id");
        } catch (Exception e) {
            PvLOG.logError(TAG, "userInfo exception: " + e);
        }
        PvLOG.logDebug(TAG, "newLoginStatus : " + newLoginStatus + ", newUserId : " + newUserId + ", oldUserId : " + userId);
        if(newLoginStatus == loggedIn && TextUtils.equals(newUserId,userId)) return false;
        loggedIn = WebProviderFinder.requireWebProvider().isLoggedIn();
        userId = newUserId;
        return true;
    }

    private void goBackOrFinish() {
        if (canGoBackInWebView()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Toggling visibility forces the web view to redraw after returning from the background.
     */
    private void showWebView() {
        if(webView != null){
            webView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    private void sendMail(String url) {
        try {
            Intent data = new Intent(Intent.ACTION_SENDTO);
            data.setData(Uri.parse(url));
            data.putExtra(Intent.EXTRA_EMAIL, new String[]{url.split(":")[1]});
            startActivity(data);
        } catch (Exception ignored) {
        }
    }

    /**
     * Must run before loadUrl so the clients receive the first page's events. Downloads are not
     * handled in the page but passed as a view intent to another app, and long clicks are consumed
     * so the web view shows no default long press menu.
     */
    private void setupWebView() {
        ChromeClient chromeClient = new ChromeClient();
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Hand the download URL to an external app
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        });
        webView.setOnLongClickListener(this::consumeLongClick);
    }

    private boolean consumeLongClick(View v) {
        return true;
    }

    private void setTitleText(String title){
        if(titleView != null){
            titleView.setText(title);
        }
    }

    /**
     * Returns true only when a cookie was actually written and flushed; empty input, the same URL
     * as last time, a null from setCookie or a thrown exception all return false and leave
     * lastCookieUrl unchanged.
     */
    private boolean syncCookieForUrl(String targetUrl){
        if (TextUtils.isEmpty(targetUrl)) {
            PvLOG.logWarn(TAG, "syncCookieForUrl: url is empty, skip");
            return false;
        }
        if (TextUtils.equals(targetUrl, lastCookieUrl)) {
            PvLOG.logDebug(TAG, "syncCookieForUrl: cookie already set for this URL, skip");
            return false;
        }
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String actualUrl = setCookie(targetUrl);
            if (actualUrl == null) {
                PvLOG.logWarn(TAG, "syncCookieForUrl: setCook returned null, skip flush");
                return false;
            }
            cookieManager.flush();
            lastCookieUrl = actualUrl;
            PvLOG.logDebug(TAG, "syncCookieForUrl: cookie synced for URL: " + lastCookieUrl);
            return true;
        } catch (Exception e) {
            PvLOG.logErrorWithThrowable(TAG, "syncCookieForUrl failed: " + e.getMessage(), e);
        }
        return false;
    }

    /**
     * Empty titles are ignored; the title view is updated through the main thread handler because
     * this can be reached from web view callbacks.
     */
    private void updatePendingTitle(String newTitle) {
        if(TextUtils.isEmpty(newTitle)) return;
        titlePending = true;
        pendingTitle = newTitle;
        MainThreadHandler.post(()->setTitleText(newTitle));
    }

    private String appendPutUserParam(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            boolean enableOnline = CommonPrefs.isDramaVideoEnabled(false);
            String putUserValue = enableOnline ? "1" : "0";
            String separator = url.contains("?") ? "&" : "?";
            return url + separator + "put_user=" + putUserValue;
        } catch (Exception e) {
            PvLOG.logError(TAG, "appendPutUserParam error: " + e.getMessage());
            return url;
        }
    }

    /**
     * Both markers are plain substring checks on the whole URL. The webview marker only switches
     * openInWebview on, and the cookie marker triggers a sync that syncCookieForUrl skips when the
     * URL already has its cookie.
     */
    private void checkUrlAndSync(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        boolean shouldFinish = url.contains("client_open_type=webview");
        boolean refreshCookie = url.contains("rfcoeclsp=1");

        if (shouldFinish) {
            openInWebview = true;
            PvLOG.logDebug(TAG, "checkUrlAndSync: fast finish mode enabled");
        }

        if (refreshCookie) {
            PvLOG.logDebug(TAG, "checkUrlAndSync: refresh cookie triggered");
            syncCookieForUrl(url);
        }
    }

    
    private class WebClient extends BaseInterruptClient {

        /**
         * A load error reported through onReceivedError clears loadRequested, so the page finishes
         * into the error state; otherwise the web view becomes visible. A title held back during
         * loading is applied now.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageFinished = true;
            if (loadRequested) {
                showContentState();
            } else {
                showErrorState();
            }
            hideProgress();

            if (!TextUtils.isEmpty(pendingPageTitle)) {
                updatePendingTitle(pendingPageTitle);
                pendingPageTitle = null;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        //重置pageFinished状态
            super.onPageStarted(view, url, favicon);
            pageFinished = false;
            loadRequested = true;
            pendingPageTitle = null;
            onPageLoadStart();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadRequested = false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        /**
         * Returning true tells the web view the lost renderer was handled, which keeps the app
         * process alive while the page closes; if finish throws, the decision goes back to the
         * superclass.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            try {
                finish();
            } catch (Exception e) {
                PvLOG.logError(TAG, e.getMessage());
                return super.onRenderProcessGone(view, detail);
            }
            return true;
        }

        /**
         * onUrlChanged runs first, so cookie sync and the webview flag apply even to URLs that are
         * then blocked. URLs containing "author/login" are swallowed without loading, and mailto
         * links go to a mail app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            PvLOG.logError(TAG, "shouldOverrideUrlLoading() : " + url);
            onUrlChanged(view,url);
            if (!TextUtils.isEmpty(url) && (url.contains("author/login"))) {
                return true;
            }

            if (!TextUtils.isEmpty(url) && (url.contains("mailto:"))) {
                sendMail(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    
    private class ChromeClient extends BaseWebChromeClient {

        /**
         * The dialog cannot be cancelled and every key is consumed, so back cannot close it.
         * result.confirm is called right after showing it, so the page's script continues without
         * waiting for the button.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message).setPositiveButton("确定", null);
            builder.setOnKeyListener((dialog, keyCode, event) -> consumeDialogKey(dialog, keyCode, event));
            builder.setCancelable(false);
            builder.create().show();
            result.confirm();
            return true;
        }

        /**
         * The hook receives the current URL of the view, not the title. Titles that look like URLs
         * are dropped; others are stored and shown at once only if the page has already finished,
         * otherwise onPageFinished shows them.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (view != null) {
                currentUrl = view.getUrl();
                onTitleReceived(currentUrl);
            }
            if (TextUtils.isEmpty(title)) return;
            if(!isLocalUrl(title)){
                pendingPageTitle = title;
                if (pageFinished) {
                    updatePendingTitle(title);
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            updateProgress(progress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return onOpenFileChooser(webView, filePathCallback, fileChooserParams);
        }

        private boolean consumeDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, while the activity has not started, which the result
        // API requires.
        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        handleFileChooserResult(result);
                    }
                }
        );
        baseCreated = true;
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.baseWebActivity);
        initViews();
        readIntentExtras();
        setupPage();
        setupWebView();
        addJavascriptInterface();
        // These initial values are the baseline that checkLoginChanged compares against in
        // onResume.
        loggedIn = WebProviderFinder.requireWebProvider().isLoggedIn();
        try {
            JSONObject info = WebProviderFinder.requireWebProvider().getUserInfo();
            userId = info.optString("user_id");
        } catch (Exception e) {
            PvLOG.logError(TAG, "userInfo exception: " + e);
        }
        PvLOG.logDebug(TAG, "isLogin: " + WebProviderFinder.requireWebProvider().getUserInfo());
        // The cookie is written before the first request so that request carries it; lastCookieUrl
        // is not set here, so a later sync for the same URL writes it again.
        setCookie(null);
        loadUrl();
        setHeaderVisible(showHeader);
    }

    @Override
    protected void onDestroy() {

        // 销毁WebView
        if(webView != null){
            // The web view is detached from its parent and loading stopped before destroy, since a
            // destroyed web view must no longer be in the view tree.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The listener runs on every back press, before the intercept flag is read, so it can set
        // backPressIntercepted to stop the rest.
        if(backPressedListener != null){
            backPressedListener.onBackPressed();
        }

        if (backPressIntercepted) {
            return;
        }

        if (webView == null) {
            super.onBackPressed();
            return;
        }

        // In fast finish mode canGoBackInWebView is false, so back leaves the page even when the
        // page has history.
        if (canGoBackInWebView()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.back) {
            onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        resumed = false;
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(false);
        }
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // The redraw is only needed when the page was paused while visible; the 50 ms delay lets
        // the resumed web view settle first.
        if(paused && webView.getVisibility() == View.VISIBLE){
            MainThreadHandler.postDelayed(50L,()-> this.showWebView());
            paused = false;
        }

        resumed = true;
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(true);
        }

        // 检测登录状态是否变化
        boolean isChanged = this.checkLoginChanged();
        // A different user or login state makes the old cookies and page content stale, so cookies
        // are cleared and rewritten and the page is reloaded.
        if (isChanged) {
            loggedIn = WebProviderFinder.requireWebProvider().isLoggedIn();
            this.resetCookies();
            webView.reload();
        }
    }

    public boolean isPageResumed() {
        return resumed;
    }

    public interface BackPressedListener {
        void onBackPressed();
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean isVisible);
    }
}
