/*
 * Shows a web page in a dialog-styled activity. onCreate reads the url, title and POST body from
 * the launching intent, builds or reuses a FavorWebView inside the web container, installs the
 * page and chrome clients, sets a signed cookie and loads the page by GET or POST. The `loading`
 * flag is set when a load starts and cleared by the legacy error callback; onPageFinished reads it
 * to show either the page or the white error state, and the progress bar tracks both. On resume, a
 * change in login state or user id clears cookies, signs again and reloads. Back presses pass
 * through an optional listener, an intercept flag and the web history before the activity
 * finishes.
 */
package com.torbedor.read.welriria.web.ui;

import app.InstallSourceUtil;
import app.MainThreadHandler;
import app.net.http.HttpProvidersKt;
import res.LayoutIds;
import res.ResourceIds;
import renvilin.WebProviderFinder;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.android.monitor.webview.WebViewMonitorHelper;
import com.gyf.immersionbar.ImmersionBar;
import com.torbedor.read.welriria.PvLOG;
import com.torbedor.read.welriria.business.base.PvEvaActivity;
import com.torbedor.read.welriria.web.ui.view.PvWebProgress;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Subclasses customise it through the overridable hooks onUrlIntercepted, onTitleChanged,
 * beforeFinish, addJavascriptInterface and createWebView.
 */
public abstract class BaseWebDialogActivity extends PvEvaActivity implements View.OnClickListener  {
    protected String title;
    protected String url;
    protected View backButton;
    protected View titleBar;
    protected TextView titleView;
    protected PvWebProgress progressBar;
    protected RelativeLayout errorLayout;
    protected String pageTitle;

    protected RelativeLayout webContainer;
    protected String currentUrl;
    protected String postData;
    protected FavorWebView webView;
    /**
     * Set at the very start of onCreate, before the superclass runs.
     */
    protected boolean created = false;
    /**
     * True from loadContent or onPageStarted until the four-argument onReceivedError clears it;
     * onPageFinished reads it to choose between content and error state.
     */
    boolean loading = false;
    /**
     * Cleared by each loadContent and set by onReceivedTitle.
     */
    boolean titleReceived = false;

    /**
     * When true, canGoBackInWeb reports no history, so back presses and goBackOrFinish leave the
     * activity instead of going back in the page.
     */
    protected boolean historyDisabled = false;
    /**
     * Snapshot of login state and user id taken in onCreate; checkLoginChanged compares against it
     * and refreshes it.
     */
    private boolean loggedIn = false;
    protected String userId = "";
    protected boolean showHeader;
    private boolean resumed = false;
    private void setupWebView(){
        webView.setWebChromeClient(new DialogChromeClient());
        webView.setWebViewClient(new PageWebViewClient());
        // Downloads are not fetched in place: the URL is handed to any app that can view it, and a
        // device with no such app only gets a log line.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    PvLOG.logError("BaseWebActivity", "no activity for download: " + e);
                }
            }
        });
        // Returning true consumes the long press, so the WebView's default long-press handling
        // does not run.
        webView.setOnLongClickListener((view) -> consumeLongClick(view));
    }
    private static boolean consumeLongClick(View view){
        return true;
    }
    private void setTitleText(String title) {
        if(titleView != null) {
            titleView.setText(title);
        }
    }
    void updateTitle(String title){
        postTitleUpdate(title);
    }

    /**
     * Posting to the main thread lets updateTitle be called from any thread, since the TextView
     * may only be touched on the UI thread.
     */
    private void postTitleUpdate(String title){
        MainThreadHandler.post(()-> setTitleText(title));
    }

    private ResumeListener resumeListener;

    public void setResumeListener(ResumeListener resumeListener){
        this.resumeListener = resumeListener;
    }

    private BackPressListener backPressListener;
    private void initViews(){
        // The root layout serves as the error surface, and its context is the one the web view
        // must be built with.
        errorLayout = findViewById(ResourceIds.rootLayout);

        webContainer = findViewById(ResourceIds.webContainer);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
         // An existing web view is kept only if it was created for this same context; otherwise a
         // new one comes from the overridable createWebView.
         if(webView == null || webView.hostContext != errorLayout.getContext()){
             webView = createWebView(errorLayout.getContext());
         }
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Index 0 puts the web view beneath the container's other children, such as the progress
        // bar, so they draw over it.
        webContainer.addView(webView, 0, params);
        titleBar = findViewById(ResourceIds.titleBar);
        titleView = findViewById(ResourceIds.titleText);
        backButton = titleBar.findViewById(ResourceIds.backButton);
        backButton.setOnClickListener(this);
        progressBar = findViewById(ResourceIds.progressBar);
        progressBar.setColors("#FFEB90", "#FFEB90");
    }
    /**
     * The white background covers the transparent web view, which is also hidden, leaving only the
     * error surface visible.
     */
    public void showErrorState() {
        errorLayout.setBackgroundColor(Color.WHITE);
        showErrorView();
        webView.setVisibility(View.INVISIBLE);
    }
    public void showWebContent() {
        errorLayout.setBackgroundColor(Color.TRANSPARENT);
        webView.setVisibility(View.VISIBLE);
        showContentView();
    }
    /**
     * Missing extras leave url, title and postData null and showHeader false.
     */
    private void readIntentExtras(){
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
            showHeader = intent.getBooleanExtra("showHeader", false);
            postData = intent.getStringExtra("postData");
        }
    }

    public void resetLoadState(){
        showLoadingView();
    }

    protected void onUrlIntercepted(WebView webView, String url){

    }
    /**
     * Returns true when login state or user id differs from the stored snapshot, and stores the
     * new values. For example, stored loggedIn=false and userId "" against a now logged-in user
     * "42" gives true. If reading user info throws, the new id stays "", which counts as a change
     * only when the stored id is not empty.
     */
    private boolean checkLoginChanged(){
        boolean newLoginStatus = WebProviderFinder.requireWebProvider().isLoggedIn();
        String userId = "";
        try {
            userId = WebProviderFinder.requireWebProvider().getUserInfo().optString("user_id");
        }catch (Exception ex){
            PvLOG.logError("BaseWebActivity","userInfo exception: "+ex);
        }
        PvLOG.logDebug("BaseWebActivity","newLoginStatus : "+newLoginStatus +", newUserId : "+userId+", oldUserId : "+this.userId);
        if(newLoginStatus != loggedIn || !TextUtils.equals(userId,this.userId)){
            loggedIn = WebProviderFinder.requireWebProvider().isLoggedIn();
            this.userId = userId;
            return true;
        }
        return false;
    }

    public void setLoadProgress(int progress){
        if(progressBar != null){
            progressBar.setProgress(progress);
        }
    }

    public void onPageLoadStart(){

        if (progressBar != null) {
            progressBar.start();
        }
        showLoadingView();
    }

    /**
     * Routes page lifecycle events into the activity's loading, content and error views.
     */
    private class PageWebViewClient extends BaseInterruptClient{
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // If loading is still true, no legacy error arrived during this load, so the page is
            // shown. Otherwise the error state is shown. The progress bar finishes in both cases.
            if(loading){
                showWebContent();
            }else{
                 showErrorState();
            }
            hideProgress();
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            loading = true;
            onPageLoadStart();
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(webView, request, errorResponse);
        }

        /**
         * Returning true after finishing tells WebView the lost renderer was handled, so the app
         * process is not killed. If finish throws, the superclass decides instead.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            try {
                finish();
                return true;
            } catch (Exception e) {
                PvLOG.logError("BaseWebActivity",e.getMessage());
            }
            return super.onRenderProcessGone(view, detail);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            PvLOG.logError("BaseWebActivity","shouldOverrideUrlLoading() : "+url);
            // The hook runs for every navigation, including the ones swallowed just below.
            onUrlIntercepted(webView, url);
            // Any URL containing "author/login" is consumed without loading, so the page stays
            // where it is.
            if(!TextUtils.isEmpty(url) && url.contains("author/login")){
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
           // Clearing loading here is the only path that makes onPageFinished show the error
           // state.
           loading = false;

        }
    }

    protected void onTitleChanged (String title){
    }
    private boolean disallowIntercept;
    /**
     * The flag is stored so dispatchTouchEvent can repeat the request on later touches; the
     * immediate request applies only if the web view is already attached.
     */
    public void setDisallowIntercept(boolean intercept) {
        disallowIntercept = intercept;
        if(webView != null && webView.getParent() != null) {
            webView.getParent().requestDisallowInterceptTouchEvent(intercept);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //每次触摸时重新请求父布局不拦截事件
        if (disallowIntercept) {
            // ViewGroup clears a child's disallow-intercept request at each ACTION_DOWN, so the
            // request has to be renewed before every dispatch.
            if (webView != null && webView.getParent() != null) {
                webView.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Called from onResume after a login change: it drops every stored cookie, writes the signed
     * cookie for the current url, then flushes to persistent storage.
     */
    protected void syncCookies(){
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean removed) {
                PvLOG.logDebug("BaseWebActivity","p >onReceiveValue " + removed);
            }
        });
        setSignedCookie();
        PvLOG.logDebug("BaseWebActivity","p >syncCookie ");
        cookieManager.flush();
    }
    private class DialogChromeClient extends BaseWebChromeClient{
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
            builder.setMessage(message).setPositiveButton("确定", null);
            //拦截所有按键事件
            builder.setOnKeyListener((dialog, keyCode, event) -> true);
            // With cancel disabled and all keys consumed, only the positive button closes the
            // alert.
            builder.setCancelable(false);
            builder.create().show();
            // The JS result is confirmed as soon as the dialog is shown, so the page's script
            // resumes without waiting for the user to dismiss it.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            setLoadProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
           super.onReceivedTitle(webView, title);
           titleReceived = true;
           pageTitle = title;
           // An empty title from the callback falls back to whatever title the web view currently
           // reports.
           if(TextUtils.isEmpty(pageTitle) && webView != null){
               pageTitle = webView.getTitle();
           }
           if(webView != null){
               currentUrl = webView.getUrl();
               // The hook receives the current URL, not the title.
               onTitleChanged(currentUrl);
           }
           updateTitle(pageTitle);
        }
    }

    public void onReload() {
        loadContent();
    }

    public void hideProgress(){
        if(progressBar != null){
            progressBar.finish();
        }
    }

    /** The page's loading state is its progress bar; error and content end it (callers set the web view). */
    protected void showLoadingView() {
        // Safe to call before initViews has found the progress bar.
        if (progressBar != null) progressBar.start();
    }

    protected void showErrorView() {
        hideProgress();
    }

    protected void showContentView() {
        hideProgress();
    }


    /**
     * Goes back one page when history allows it; otherwise the activity finishes through finish(),
     * which runs beforeFinish.
     */
    private void goBackOrFinish(){
        if(canGoBackInWeb()){
            webView.goBack();
        }else{
            finish();
        }
    }

    public void initImmersionBar(){
        ImmersionBar.with(this).fullScreen(false)
                .transparentStatusBar().navigationBarDarkIcon(false).statusBarDarkFont(false).init();
    }

    @JavascriptInterface
    protected void addJavascriptInterface(){

    }

    /**
     * Must run after readIntentExtras, because it writes the intent's title into the title bar
     * before any page title arrives.
     */
    protected void setupJsBridge() {
        if (titleView != null) {
            titleView.setText(title);
        }
        // Pages can reach this object as the global jsBridgeOperator.
        webView.addJavascriptInterface(new Object(){
            @JavascriptInterface
            public void messageFromWeb(Object msg) {
                TextUtils.isEmpty((CharSequence)msg);
            }
        }, "jsBridgeOperator");
        // Remote WebView debugging is switched on for every WebView in the process, not only this
        // one, whenever this static flag is set.
        if (InstallSourceUtil.sourceResolved) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        bindViewMonitor(webContainer);
    }


    protected void beforeFinish(){

    }

    @Override
    public void finish() {
       // Runs the subclass hook on every finish path, including renderer loss and goBackOrFinish.
       beforeFinish();
       super.finish();
    }

    public boolean backIntercepted = false;
    @Override
    public void onBackPressed() {
        // The listener is told about every back press, even those later stopped by
        // backIntercepted.
        if(backPressListener != null){
            backPressListener.onBackPressed();
        }
        // When set, the press is swallowed after the listener call: no web navigation and no
        // finish.
        if(backIntercepted){
            return;
        }
        if(webView == null){
            super.onBackPressed();
            return;
        }
       if(canGoBackInWeb()){
           webView.goBack();
       }else{
           super.onBackPressed();
       }
    }

    @Override
    public void onClick(View view) {
       int id = view.getId();
       if(id == ResourceIds.backButton){
           onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        created = true;
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.webDialog);
        // Order matters: views and the web view must exist before the bridge and clients are
        // installed, and the intent url must be read before setSignedCookie and loadContent use
        // it.
        initViews();
        readIntentExtras();
        setupJsBridge();
        setupWebView();
        addJavascriptInterface();
        // Sets the login snapshot that onResume later compares against, so a first resume with an
        // unchanged user does not reload.
        loggedIn = WebProviderFinder.requireWebProvider().isLoggedIn();
        try {
            userId = WebProviderFinder.requireWebProvider().getUserInfo().optString("user_id");
        }catch (Exception ex){
            PvLOG.logError("BaseWebActivity","userInfo exception: "+ex);
        }

        PvLOG.logDebug("BaseWebActivity","isLogin: "+WebProviderFinder.requireWebProvider().getUserInfo());
        // The signed cookie is in place before the first request.
        setSignedCookie();
        loadContent();
        initImmersionBar();
    }

    @Override
    protected void onDestroy() {
        // The view is detached from its parent before destroy, and the field is nulled so later
        // null checks (back press, setDisallowIntercept) skip it.
        if(webView != null){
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
    protected void onPause() {
        super.onPause();
        resumed = false;
        if(resumeListener != null){
            resumeListener.onResumeChanged(false);
        }
        // Pauses WebView timers and media together with the activity; this expects the web view to
        // still exist.
        webView.onPause();
    }

    public boolean isPageResumed(){
        return resumed;
    }
    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        resumed = true;
        if(resumeListener != null){
            resumeListener.onResumeChanged(true);
        }
        // A changed login or user gets fresh cookies, then the current page reloads so the site
        // sees the new session.
        if(checkLoginChanged()){
            loggedIn = WebProviderFinder.requireWebProvider().isLoggedIn();
            syncCookies();
            webView.reload();
        }
    }

    protected FavorWebView createWebView(Context hostContext){
        return new FavorWebView(hostContext);
    }

    public boolean canGoBackInWeb(){
        if(historyDisabled){
            return false;
        }
        return webView.canGoBack();
    }

    public void goBackOnUiThread(){
        runOnUiThread(this::goBackOrFinish);
    }

    public interface ResumeListener{
        void onResumeChanged(boolean isResumed);
    }

    public void loadContent(){
        // Reset before the request so the new load starts as successful until an error callback
        // says otherwise.
        loading = true;
        titleReceived = false;
        resetLoadState();
        // An empty or null postData means a GET. Otherwise the body is sent as POST bytes encoded
        // in the platform default charset.
        if(TextUtils.isEmpty(postData)) {
            WebViewMonitorHelper.getInstance().onLoadUrl(webView, url);
            webView.loadUrl(url);
        }
        else {
            WebViewMonitorHelper.getInstance().onLoadUrl(webView, url);
            webView.postUrl(url,postData.getBytes());
        }
    }

    protected void setSignedCookie(){
        String cookie;
        HashMap map = new HashMap<>();
        // The helper receives the url and an empty map. The result is used as the cookie value
        // only when it is non-empty and does not contain the url itself. In every other case, such
        // as an empty result, the value is the URL-encoded query string built from the map.
        String value = HttpProvidersKt.getHttp().appendUrlParams(url, map);
        if(!TextUtils.isEmpty(value) && !value.contains(url)){
            cookie = "_zypps=" + value;
        }else {
            cookie = "_zypps=" + URLEncoder.encode(HttpProvidersKt.getHttp().buildQueryString(map));
        }
        PvLOG.logDebug("BaseWebActivity","p >>>>" + cookie);
        // The cookie value above was already computed with the field value; this fallback only
        // changes which url the cookie is set on.
        if(TextUtils.isEmpty(url)){//url为空时从intent中取
            url = getIntent().getStringExtra("url");
        }
        try {
            // A failure to set the cookie is only logged, and the page still loads without it.
            CookieManager.getInstance().setCookie(url, cookie);
        }catch (Exception exception){
            PvLOG.logDebug("BaseWebActivity","p >>>>" + exception);
        }
    }

    public void setBackPressListener(BackPressListener listener) {
        backPressListener = listener;
    }


    public interface BackPressListener{
        void onBackPressed();
    }
}
