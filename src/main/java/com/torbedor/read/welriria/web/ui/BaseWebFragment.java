/*
 * Hosts one FavorWebView inside an inflated layout and loads the URL or POST body from the
 * fragment arguments. WebView callbacks drive the title, the progress bar, the loading, error and
 * content views, and back navigation. onCreate reads the arguments and the login baseline and sets
 * the login cookie; onCreateView binds the views, reuses or builds the WebView, installs the inner
 * clients and starts the load. The inner clients share pageFinished, htmlLoadSuccess and
 * pendingTitle, so a title that arrives before the page finishes is shown only afterwards.
 * onResume and onPause track visibility, and a login or user change seen on resume resyncs cookies
 * and reloads.
 */
package com.torbedor.read.welriria.web.ui;

import app.grade.model.CommonPrefs;
import app.InstallSourceUtil;
import app.net.http.HttpProvidersKt;
import resources.LayoutIds;
import resources.ResourceIds;
import renvilin.WebProviderFinder;
import com.torbedor.read.welriria.account.api.PvIAccountKt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.android.monitor.webview.WebViewMonitorHelper;
import com.torbedor.read.welriria.PvLOG;
import com.torbedor.read.welriria.web.ui.view.PvWebProgress;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

/**
 * Subclasses can override createWebView, addJavascriptInterface, onPageUrlChanged and
 * onRootViewCreated; showLoading, showError, showContent and setStatusView are inherited from
 * PvEvaFragment.
 */
public abstract class BaseWebFragment extends PvEvaFragment implements View.OnClickListener {
    private ViewGroup rootView;
    private VisibilityListener visibilityListener;
    private BackPressListener backPressListener;
    public TextView titleView;
    protected RelativeLayout titleBar;
    protected RelativeLayout webContainer;
    protected View headerView;
    protected View placeholderView;
    protected View backButton;
    protected PvWebProgress progressBar;
    protected FavorWebView webView;
    protected String url;
    public String pageTitle;
    protected String currentUrl;
    protected String postData;
    protected String title;
    protected boolean showHeader;
    protected boolean forceReload = false;
    private boolean updateTitleFromWebView = false; // 是否用H5页面上报的title更新标题
    /**
     * Set back to true by loadUrl and by each page start; only the legacy onReceivedError clears
     * it, and onPageFinished reads it to choose the content or the error view.
     */
    boolean htmlLoadSuccess = false;
    /**
     * Set when a non-empty title is applied and reset by loadUrl.
     */
    boolean titleUpdated = false;
    private String pendingTitle = null; // 在onPageFinished前缓存title
    /**
     * Set by onPause so that the next onResume schedules one visibility toggle of the WebView.
     */
    private boolean wasPaused = false;
    private boolean pageFinished = false; // 页面是否已完成加载
    protected boolean webBackDisabled = false; // 是否禁用 WebView 内历史返回（true 时后退直接关闭 Activity）
    /**
     * Last login state seen; checkLoginChanged compares it with the provider's current state to
     * decide whether onResume reloads.
     */
    private boolean loggedIn = false;
    protected String userId = "";
    /**
     * Last visibility reported to the listener; notifyVisibility fires only when the computed
     * visibility differs from it.
     */
    private boolean visibleState = false;
    private boolean resumed = false;
    private boolean hidden = false;
    protected boolean cancelled = false;
    public boolean reloadOnLoginChange = true; // 登录状态变化时是否重新加载页面
    public boolean backHandled = false;
    /**
     * Kept so that onWebTouch can repeat the parent request at the start of every new gesture.
     */
    private boolean disallowIntercept = false;
    protected boolean progressEnabled = true;
    /**
     * Held between openFileChooser and onActivityResult, and cleared after delivery so each
     * chooser callback is answered once.
     */
    private ValueCallback<Uri[]> fileChooserCallback;

    /**
     * Empty titles are ignored entirely; otherwise pageTitle is always recorded, but the visible
     * text changes only when the enable_update_title_from_webview argument was true.
     */
    private void applyTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        titleUpdated = true;
        pageTitle = title;
        if (!updateTitleFromWebView) {
            return;
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.back) {
            goBackOrFinish();
        }
    }

    /**
     * Edge-triggered: with resumed=true, hidden=false and visibleState=false the listener gets
     * true once, and a repeat call with the same inputs fires nothing.
     */
    private void notifyVisibility() {
        boolean isVisible = resumed && !hidden;
        if (isVisible) {
            if (!visibleState) {
                VisibilityListener listener = visibilityListener;
                if (listener != null) listener.onVisibilityChanged(true);
            }
            visibleState = true;
        } else {
            if (visibleState) {
                VisibilityListener listener = visibilityListener;
                if (listener != null) listener.onVisibilityChanged(false);
            }
            visibleState = false;
        }
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Adds put_user=1 or 0 from CommonPrefs.isDramaVideoEnabled(false), using & when the URL
     * already has a query. For example, a/b?x=1 becomes a/b?x=1&put_user=1 and a/b becomes
     * a/b?put_user=0. A null or empty URL is returned unchanged, and a preference failure returns
     * the URL without the parameter.
     */
    private String appendPutUserParam(String url) {
        if (TextUtils.isEmpty(url)) return url;
        try {
            boolean putUser = CommonPrefs.isDramaVideoEnabled(false);
            return url + (url.contains("?") ? "&" : "?") + "put_user=" + (putUser ? "1" : "0");
        } catch (Exception e) {
            PvLOG.logError("BaseWebFragment", "appendPutUserParam error: " + e.getMessage());
            return url;
        }
    }

    /**
     * An inner class, so page callbacks can update the fragment's flags and views directly;
     * resource interception and SSL handling come from BaseInterruptClient.
     */
    private class FragmentWebViewClient extends BaseInterruptClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            PvLOG.logDebug("BaseWebFragment", "onPageStarted : " + url);
            super.onPageStarted(view, url, favicon);
            // Each navigation starts as successful with no cached title, so an error reported
            // before onPageFinished is what flips the page to the error view.
            pageFinished = false;
            htmlLoadSuccess = true;
            pendingTitle = null;
            startProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageFinished = true;
            PvLOG.logDebug("BaseWebFragment", "onPageFinished_htmlLoadSuccess : " + htmlLoadSuccess);
            if (htmlLoadSuccess) {
                showWebView();
            } else {
                showErrorView();
            }
            finishProgress();

            // Applies a title that arrived from onReceivedTitle while the page was still loading.
            if (!TextUtils.isEmpty(pendingTitle)) {
                applyTitle(pendingTitle);
                pendingTitle = null; // 显示后清除，避免重复处理
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only this legacy overload marks the load failed; the request-based overload below
            // hands off to the base class without touching htmlLoadSuccess.
            htmlLoadSuccess = false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            super.onReceivedHttpError(view, request, response);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true tells the WebView the renderer loss was handled, and the host
            // Activity is finished; if finishing throws, the base class decides the return value.
            try {
                finishActivity();
                return true;
            } catch (Exception e) {
                PvLOG.logError("BaseWebFragment", e.getMessage());
                return super.onRenderProcessGone(view, detail);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL containing author/login is consumed and not loaded. Other URLs go to the
            // base client while the fragment is attached; when detached, false lets the WebView
            // load the URL itself.
            if (!TextUtils.isEmpty(url) && url.contains("author/login")) {
                return true;
            }
            if (BaseWebFragment.this.getActivity() != null) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return false;
            }
        }
    }

    /**
     * Feeds progress, file-chooser requests and page titles back into the fragment.
     */
    private class FragmentChromeClient extends BaseWebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // 显示 alert 对话框，并拦截对话框上的按键
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message).setPositiveButton("确定", null);
            builder.setOnKeyListener((dialog, keyCode, event) -> {
                return true; // 拦截所有按键
            });
            builder.setCancelable(false); // 禁止点击外部取消
            builder.create().show();
            // The JavaScript result is confirmed right away, so the page script continues without
            // waiting for the dialog to close.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            BaseWebFragment.this.setProgress(progress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Delegates to openFileChooser so subclasses can change how files are picked.
            return BaseWebFragment.this.openFileChooser(webView, filePathCallback, fileChooserParams);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (view != null) {
                // Every title event also reports the WebView's current URL to onPageUrlChanged,
                // even when the title itself is empty.
                currentUrl = view.getUrl();
                onPageUrlChanged(currentUrl);
            }


            if (TextUtils.isEmpty(title)) {
                return;
            }

            // title 为链接时不更新标题
            boolean shouldUpdateTitle = false;
            if (!checkInternalUrl(title)) {
                shouldUpdateTitle=true;
            }
            if (shouldUpdateTitle) {
                // 缓存title，等页面加载完成后再显示
                pendingTitle = title;
                // If the page already finished, the title is applied now and stays cached;
                // otherwise onPageFinished applies it and clears it.
                if (pageFinished) { // 页面加载完成就立即显示
                    applyTitle(pendingTitle);
                }
            }
        }
    }

    /**
     * @return true 表示标题是链接
     */
    private boolean checkInternalUrl(String url) {
        // http 或 https 的链接
        if (url.contains("http://") || url.contains("https://")) {
            return true;
        }
        // 包含 api host 的地址
        try {
            // Any failure while getting or parsing the H5 host is swallowed, and the title then
            // counts as not a link.
            String evaApiHost = WebProviderFinder.requireWebProvider().getH5Host();
            if (!TextUtils.isEmpty(evaApiHost) && url.contains(Uri.parse(evaApiHost).getHost())) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * 消费长按事件。
     */
    private static boolean consumeLongClick(View v) {
        // Returning true stops the WebView's default long-press handling, such as text selection.
        return true;
    }

    /**
     * 需要时阻止父容器拦截触摸事件，返回false表示不消费。
     */
    private boolean onWebTouch(View v, MotionEvent event) {
        // Acts only on ACTION_DOWN, the start of a gesture; returning false leaves the event to
        // the WebView.
        if (disallowIntercept && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getParent() != null) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and kept across view recreation, but view references and
        // listeners are bound again on every call.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(LayoutIds.webFragment, container, false);
        }

        // 初始化UI组件引用
        titleBar = rootView.findViewById(ResourceIds.titleBar);
        placeholderView = rootView.findViewById(ResourceIds.placeholder);
        webContainer = rootView.findViewById(ResourceIds.webContainer);
        headerView = rootView.findViewById(ResourceIds.header);
        titleView = rootView.findViewById(ResourceIds.title);
        backButton = headerView.findViewById(ResourceIds.back);
        backButton.setOnClickListener(this);
        progressBar = rootView.findViewById(ResourceIds.progress);
        progressBar.setColors("#FFEB90", "#FFEB90");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // A new WebView is built only when none exists or the saved one was made with a different
        // Context, for example after the Activity was recreated.
        if (webView == null || webView.hostContext != rootView.getContext()) {
            webView = createWebView(rootView.getContext());
        }

        // A reused WebView may still sit in the old container and must be detached first, because
        // the platform rejects adding a view that already has a parent.
        ViewParent oldParent = webView.getParent();
        if (oldParent != null) {
            ((ViewGroup) oldParent).removeView(webView);
        }
        // Index 0 puts the WebView below any siblings already in the container.
        webContainer.addView(webView, 0, params);
        onRootViewCreated(rootView);

        // Settings and the status view come first, then the clients, then the JavaScript objects,
        // and only then the load, so the first page has every callback and bridge in place.
        initWebView();

        setupWebListeners();

        addJavascriptInterface();

        loadUrl();

        setHeaderVisible(showHeader);

        return rootView;
    }

    /**
     * Factory hook; subclasses can return a FavorWebView subclass.
     */
    protected FavorWebView createWebView(Context ctx) {
        return new FavorWebView(ctx);
    }

    public boolean isVisibleState() {
        return visibleState;
    }

    /**
     * Empty hook called on each onCreateView just before loadUrl; subclasses register their bridge
     * objects here.
     */
    @JavascriptInterface
    protected void addJavascriptInterface() {

    }

    /**
     * 结束加载进度。
     */
    public void finishProgress() {
        if (progressBar != null && progressEnabled) {
            progressBar.finish();
        }
    }


    protected void initWebView() {
        if (titleView != null) {
            titleView.setText(title);
        }
        // Replaces FavorWebView's LOAD_DEFAULT with LOAD_NO_CACHE, so pages are fetched from the
        // network on each load.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // FavorWebView sends this registration to addJavascriptObject under the name
        // jsBridgeOperator.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void messageFromWeb(Object msg) {
                boolean isMsgEmpty = TextUtils.isEmpty((CharSequence) msg);
            }
        }, "jsBridgeOperator");
        // Turns on remote debugging of web contents for the whole process when
        // InstallSourceUtil.sourceResolved is set.
        if (InstallSourceUtil.sourceResolved) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        setStatusView(placeholderView);
    }

    /**
     * Check if WebView can go back in history
     *
     * @return true if WebView can navigate back
     */
    public boolean canWebGoBack() {
        // With webBackDisabled set, back always finishes the Activity even when the WebView has
        // history.
        if (webBackDisabled) {
            return false;
        }
        return webView.canGoBack();
    }

    /**
     * 返回上一页，没有历史时关闭 Activity。
     */
    protected void goBackOrFinish() {
        if (canWebGoBack()) {
            webView.goBack();
        } else {
            finishActivity();
        }
    }

    protected void onPageUrlChanged(String url) {

    }


    /**
     * Resets the success and title flags and shows the loading state before each load. A non-empty
     * postData makes it a POST of the body encoded in the platform default charset; otherwise it
     * is a GET. Both paths notify the monitor helper first.
     */
    public void loadUrl() {
        htmlLoadSuccess = true;
        titleUpdated = false;
        prepareLoad();
        if (TextUtils.isEmpty(postData)) {
            WebViewMonitorHelper.getInstance().onLoadUrl(webView, url);
            webView.loadUrl(url);
        } else {
            WebViewMonitorHelper.getInstance().onLoadUrl(webView, url);
            webView.postUrl(url, postData.getBytes());
        }
    }

    public void setDisallowIntercept(boolean disallow) {
        // Applies at once to the current parent and is remembered, so onWebTouch repeats it at
        // each new gesture.
        disallowIntercept = disallow;
        if (webView != null && webView.getParent() != null) {
            webView.getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private void finishActivity() {
        Activity activity = getActivity();
        // The isFinishing check keeps repeated calls from renderer loss or back presses from
        // finishing the Activity twice.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    protected void syncCookies() {
        // Clears all cookies in the process-wide CookieManager, sets the login cookie for url and
        // flushes to storage; removeAllCookies runs asynchronously, and its callback only logs the
        // result.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
                PvLOG.logDebug("BaseWebFragment", "p >onReceiveValue " + aBoolean);
            }
        });
        setLoginCookie();
        PvLOG.logDebug("BaseWebFragment", "p >syncCookie ");
        cookieManager.flush();

    }

    /**
     * 用户状态变更回调：刷新 WebView 并同步 Cookie。
     */
    private Unit onLoginStateChanged(Boolean res) {
        // Both branches reload the page; only the logged-in branch sets the login cookie first.
        if (res) {
            setLoginCookie();
            loadUrl();
        } else {
            loadUrl();
        }
        return null;
    }

    /**
     * 配置WebView监听器。
     */
    private void setupWebListeners() {
        webView.setWebChromeClient(new FragmentChromeClient());
        webView.setWebViewClient(new FragmentWebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads go to whatever app handles ACTION_VIEW for the URL; if none exists,
                // the error is logged and nothing else happens.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    PvLOG.logError("BaseWebFragment", "onDownloadStart error: " + e.getMessage());
                }
            }
        });
        webView.setOnLongClickListener(BaseWebFragment::consumeLongClick);
        // Routes touches through onWebTouch, which never consumes them.
        webView.setOnTouchListener((v, event) -> onWebTouch(v, event));

    }

    public void setLoginCookie() {
        Map<String, String> headers = new HashMap<>();
        // The HTTP provider fills headers for url and returns a string. If that string is empty or
        // contains url, the headers map is rebuilt as a query string and URL-encoded; otherwise
        // the returned string is used as is. Either way the value gets the _zypps= prefix.
        String cookies = HttpProvidersKt.getHttp().appendUrlParams(url, headers);
        if (TextUtils.isEmpty(cookies) || cookies.contains(url)){
            cookies = HttpProvidersKt.getHttp().buildQueryString(headers);
            cookies = "_zypps=" + URLEncoder.encode(cookies);
        } else {
            cookies = "_zypps=" + cookies;
        }

        PvLOG.logDebug("BaseWebFragment", "p >>>> cookie length: " + cookies.length());

        // If url is still empty, it is taken from the arguments with put_user appended, and the
        // cookie is set for that URL.
        if (TextUtils.isEmpty(url)) {
            if (getArguments() != null) {
                url = appendPutUserParam(getArguments().getString("url"));
            }
        }

        try {
            // Any failure from CookieManager is logged and ignored.
            CookieManager.getInstance().setCookie(url, cookies);
        } catch (Exception e) {
            PvLOG.logDebug("BaseWebFragment", "p >>>>" + e.toString());
        }
    }

    public void setBackPressListener(BackPressListener listener) {
        backPressListener = listener;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public interface BackPressListener {
        void onBackPressed();
    }

    /**
     * Launches the chooser intent with request code 1001, which onActivityResult checks, and keeps
     * the callback; true tells the WebView the callback will be answered. If the launch throws,
     * false is returned and the callback is not kept.
     */
    protected boolean openFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        try {
            if (fileChooserParams != null) {
                Intent intent = fileChooserParams.createIntent();
                if (intent != null) {
                    startActivityForResult(intent, 1001);
                }
            }
            fileChooserCallback = filePathCallback;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (fileChooserCallback != null) {
                // parseResult turns the result code and intent into the Uri array the page
                // expects, which may be null.
                Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                fileChooserCallback.onReceiveValue(results);
                fileChooserCallback = null;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stores the hidden state and recomputes visibility together with the resumed flag.
        this.hidden = hidden;
        notifyVisibility();
        PvLOG.logDebug("BaseWebFragment", "onHiddenChanged : " + hidden);
    }

    /**
     * 监听用户登录态，触发刷新。
     */
    @Override
    public void registerLoginListener() {
        // The event itself is ignored; the provider's current login state is read again and passed
        // to onLoginStateChanged, which reloads the page.
        PvIAccountKt.requireAccount().addLoginListener(event -> onLoginStateChanged(WebProviderFinder.requireWebProvider().isLoggedIn()));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView, so the URL, title, header flag and POST body are ready
        // for the first load.
        Bundle args = getArguments();
        if (args != null) {
            url = appendPutUserParam(args.getString("url"));
            title = args.getString("title");
            showHeader = args.getBoolean("showHeader", false);
            postData = args.getString("postData");
            updateTitleFromWebView = args.getBoolean("enable_update_title_from_webview", false);
        }

        // Captures the login state and user id as the baseline that checkLoginChanged compares
        // against on resume.
        this.loggedIn = WebProviderFinder.requireWebProvider().isLoggedIn();
        try {
            this.userId = WebProviderFinder.requireWebProvider().getUserInfo().optString("user_id");
        } catch (Exception e) {
            // On failure, userId keeps its empty default.
            PvLOG.logError("BaseWebFragment", "userInfo exception: " + e);
        }
        PvLOG.logDebug("BaseWebFragment", "isLogin: " + WebProviderFinder.requireWebProvider().getUserInfo());
        setLoginCookie();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle owner, so it is removed when the view is destroyed and added
        // again by the next onViewCreated.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // 先回调监听器
                if (backPressListener != null) {
                    backPressListener.onBackPressed();
                }
                // 如果 backPressListener 已处理返回，不再执行默认行为
                if (backHandled) {
                    // backHandled is never reset here, so once it is true every back press is left
                    // to the listener.
                    return;
                }
                // 执行默认的 WebView 返回历史或关闭 Activity
                goBackOrFinish();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
    }

    /**
     * All three progress methods do nothing while progressEnabled is false or the bar is not yet
     * bound.
     */
    public void startProgress() {
        if (progressBar != null && progressEnabled) {
            progressBar.start();
        }
    }

    public void setProgress(int progress) {
        if (progressBar != null && progressEnabled) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Called on each onCreateView after the WebView is attached and before the WebView is set up.
     */
    public void onRootViewCreated(ViewGroup rootView) {

    }

    public void setHeaderVisible(boolean visible) {
        if (headerView == null) {
            return;
        }
        headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 加载前的准备。
     */
    public void prepareLoad() {
        showLoading();
    }

    /**
     * 显示错误页。
     */
    public void showErrorView() {
        // The WebView is made INVISIBLE, not GONE, so it keeps its layout space and can be shown
        // again by showWebView.
        showError();
        webView.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示WebView。
     */
    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
        showContent();
    }


    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
        resumed = false;
        notifyVisibility();
        // Pauses the WebView along with the fragment; onResume resumes it.
        webView.onPause();
    }

    /**
     * 切换一次可见性以刷新WebView。
     */
    private void refreshWebView() {
        // Switching to INVISIBLE and back to VISIBLE makes the WebView redraw.
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        if (wasPaused && webView.getVisibility() == View.VISIBLE) {
            // Posts the toggle 50 ms later on the WebView's queue, only when returning from a
            // pause with the WebView shown.
            webView.postDelayed(() -> refreshWebView(), 50);
            wasPaused = false;
        }
        resumed = true;
        notifyVisibility();
        PvLOG.logDebug("BaseWebFragment", "isLogin : " + loggedIn + ", mine().isLogin() : " + WebProviderFinder.requireWebProvider().isLoggedIn());
        // With reloadOnLoginChange on, a change of login state or user id since the last check,
        // such as a logout or a switch from user 1 to user 2, resets cookies and reloads the page
        // currently shown.
        if (reloadOnLoginChange && checkLoginChanged()) {
            loggedIn = WebProviderFinder.requireWebProvider().isLoggedIn();

            syncCookies();
            webView.reload();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is detached, stopped, cleared and destroyed before super.onDestroy, and the
        // field is set to null so the destroyed instance is never used again.
        if (webView != null) {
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

    /**
     * 检测登录状态与userId是否变更。
     */
    private boolean checkLoginChanged() {
        // Returns true when the login flag or the user id differs from the stored baseline, and
        // updates the baseline in the same call, so a second call with no new change returns
        // false. A failure to read user info counts as an empty id.
        boolean newLogin = WebProviderFinder.requireWebProvider().isLoggedIn();
        String newUserId;
        try {
            newUserId = WebProviderFinder.requireWebProvider().getUserInfo().optString("user_id");
        } catch (Exception e) {
            PvLOG.logError("BaseWebFragment", "userInfo exception: " + e);
            newUserId = "";
        }
        PvLOG.logDebug("BaseWebFragment", "newLoginStatus : " + newLogin + ", newUserId : " + newUserId + ", oldUserId : " + userId);
        if (newLogin != loggedIn || !TextUtils.equals(newUserId, userId)) {
            loggedIn = WebProviderFinder.requireWebProvider().isLoggedIn();
            userId = newUserId;
            return true;
        }
        return false;
    }
}
