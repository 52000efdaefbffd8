/*
 * Exposes native operations to an H5 page running in a PvDWebView. Each @JavascriptInterface
 * method parses a JSON message from JavaScript and either returns a JsResult JSON at once or
 * answers later through a DsCallback. The host object given to the constructor, an activity or a
 * fragment, decides which lifecycle, back, swipe, progress and settings hooks are used.
 * ActivityStack's top activity is used to start intents and show dialogs. Shared state is small:
 * pageInfo from setOriginPageInfo feeds the tracking params of the permission flows, mediaPlayer
 * holds the one player currently referenced, and jumpUrl is set by saveActionId.
 */
package app.ads;

import app.theme.StringRes2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.hjq.permissions.OnPermissionCallback;
import com.torbedor.read.welriria.PvLOG;
import com.torbedor.read.welriria.ad.PvAdScene;
import com.torbedor.read.welriria.business.base.PvEvaActivity;
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest;
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTestKtKt;
import com.torbedor.read.welriria.web.dsbridge.DsCallback;
import com.torbedor.read.welriria.web.dsbridge.PvDWebView;
import com.torbedor.read.welriria.web.ui.BaseWebActivity;
import com.torbedor.read.welriria.web.ui.BaseWebDialogActivity;
import com.torbedor.read.welriria.web.ui.BaseWebFragment;
import com.torbedor.read.welriria.web.ui.PvEvaFragment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ActivityStack;
import app.AppLaunchInfo;
import app.DimensionUtil;
import app.InstallSourceUtil;
import app.StringUtil2;
import app.ToastUtil;
import app.ctx.NotifyProvider;
import app.ctx.PendingScene;
import app.ctx.PvOpportunity;
import app.incentive.IncentiveCfgRouter;
import app.incentive.WelfareProvider;
import app.service.PlayerProvider;
import app.track.EventTracker;
import app.track.ParentTrack;
import app.track.TrackInfo;
import app.track.TrackUtilsKt;
import app.track.Trackable;
import app.track.ViewTrack;
import app.trace.PvPlayAudioFailTrace;
import account.MineProvider;
import ad.config.PvAdStrategy;
import prireno.AdCallback;
import prireno.AdProvider;
import prireno.AdScene;
import permission.PermissionManager;
import operation.tab.OperationManager;
import push2.PushProvider;
import renvilin.WebProviderFinder;
import jsbridge.JsResult;
import com.torbedor.read.welriria.util.UrlParams;
import audio.AudioRes;
import dimen.DimenRes;

public class DramaPayJsBridge implements BidMetadata, ParentTrack {
    /**
     * Last page description pushed by setOriginPageInfo. It stays null until the page calls that
     * method, and in that case the notification flows track without page and page_type.
     */
    private PageInfo pageInfo;

    /**
     * Empty until saveActionId receives isFromPush=true, after which it holds a fixed in-app route
     * read back through getJumpUrl. Nothing in this class resets it.
     */
    private String jumpUrl = "";

    /**
     * Bound to the main looper; its handleMessage ignores every message.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
        }
    };

    public String getJumpUrl() {
        return jumpUrl;
    }


    /**
     * Fallback used by goBack when the resolved activity is neither BaseWebActivity nor
     * BaseWebDialogActivity. goBack ignores the boolean it returns.
     */
    public interface BackHandler {
        boolean handleBack();
    }

    /**
     * Set through setBackHandler and may stay null. In that case goBack on a non-web activity
     * moves nothing but still answers success.
     */
    BackHandler backHandler;


    /**
     * Activity or fragment that owns the web view. Its runtime type selects which listener
     * setters, progress display and settings launcher the bridge uses.
     */
    protected Object host;
    /**
     * Target of the javascript: URLs that registerLifeCycle sends back into the page.
     */
    private PvDWebView webView;

    /**
     * Stores both references as given. No listeners are wired until the page calls
     * registerLifeCycle.
     */
    public DramaPayJsBridge(Object contains, PvDWebView webView) {
        this.host = contains;
        this.webView = webView;
    }

    /**
     * Resolves the tracking parent from the host. A PvEvaActivity gives its view track, a
     * PvEvaFragment gives its parentTrack field, and any other host gives null, so events tracked
     * through getParent2 then have no parent.
     */
    @Override
    @Nullable
    public ParentTrack getParent2() {
        if (host instanceof PvEvaActivity)
            return ((PvEvaActivity) host).getViewTrack();
        if (host instanceof PvEvaFragment)
            return ((PvEvaFragment) host).parentTrack;
        return null;
    }

    /**
     * Handed to the ad callback in watchAd so the ad side can follow the host's lifecycle. It is
     * null for hosts of neither type.
     */
    @Nullable
    protected Lifecycle getHostLifecycle() {
        if (host instanceof PvEvaActivity)
            return ((PvEvaActivity) host).getLifecycle();
        else if (host instanceof PvEvaFragment)
            return ((PvEvaFragment) host).getLifecycle();
        return null;
    }

    /**
     * Opens a URL sent by the page. The hideNav and title query parameters are read only when the
     * string parses as a java.net.URL. For example, a web URL with the query
     * title=Pay&hideNav=true opens an H5 page titled Pay without a navigation bar. Strings that
     * are not web URLs go to processUrl. The reply is always code 0.
     */
    @Override
    @JavascriptInterface
    public JSONObject navigateTo(Object msg) {
        try {
            JSONObject json = new JSONObject(msg.toString());
            String url = json.optString("url");
            Map<String, String> valueMap = null;
            try {
                // An app route or any other string that is not a URL throws MalformedURLException.
                // valueMap then stays null, so hideNav is false and the title stays empty.
                valueMap = UrlParams.INSTANCE.parse(new URL(url).getQuery());
            } catch (MalformedURLException ignored) {
            }
            boolean hideNav = valueMap != null && "true".equals(valueMap.get("hideNav"));
            String title = "";
            if (valueMap != null && valueMap.get("title") != null) {
                title = valueMap.get("title").toString();
            }
            // startsWith("http") already matches https URLs. Web URLs open on the current top
            // activity with hideNav inverted into the show-navigation argument.
            if (url.startsWith("https") || url.startsWith("http")) {
                WebProviderFinder.requireWebProvider().startToH5(url, title, !hideNav, null, ActivityStack.getInstance().getTopActivity(), null);
            } else {
                WebProviderFinder.requireWebProvider().processUrl(url);
            }
        } catch (JSONException ignore) {

        }

        // The reply is the same when JSON parsing fails and nothing opens, so the page cannot tell
        // from the result whether navigation happened.
        return new JsResult(0, "", "").toJson();
    }

    /**
     * Returns the JSON object as it stands after trackWithFlags, so any fields the tracking chain
     * adds to it reach the page.
     */
    @Override
    @JavascriptInterface
    public String getOriginPageInfo(Object msg) {
        JSONObject json = new JSONObject();
        // Source is this bridge, so the event goes through getParent2 to the host's track.
        TrackUtilsKt.trackWithFlags(this, "__js_event_get_page_info", json);
        return json.toString();
    }

    /**
     * Replaces pageInfo on every call. Later notification popups and permission requests take page
     * and page_type from the newest value.
     */
    @Override
    @JavascriptInterface
    public void setOriginPageInfo(Object msg) {
        JSONObject json = null;
        try {
            json = new JSONObject(msg.toString());
        } catch (JSONException e) {
            // Unparsable input falls back to an empty object. PageInfo then takes its defaults:
            // page and page_type "h5", and page_hash equal to page_type.
            json = new JSONObject();
            e.printStackTrace();
        }
        pageInfo = new PageInfo(json);
        TrackUtilsKt.trackWithFlags(pageInfo, "__js_event_set_page_info", json);
    }

    /**
     * Same pattern as getOriginPageInfo, with a different event name. The page receives whatever
     * the tracking chain wrote into the object.
     */
    @Override
    @JavascriptInterface
    public String getSensorsData(Object msg) {
        JSONObject json = new JSONObject();
        TrackUtilsKt.trackWithFlags(this, "__js_event_get_sensors_data", json);
        return json.toString();
    }

    /**
     * Builds signing headers for a request the page is about to send. path and body are read as
     * strings, and urlParams is itself a JSON string. signParams returns a map that becomes the
     * data of a code 0 reply. A null msg gives code -1. A malformed msg still signs, with empty
     * path, body and params.
     */
    @Override
    @JavascriptInterface
    public Object getSignHeader(Object msg) {
        if (msg == null) {
            return new JsResult(-1, "", "getSignHeader参数为空").toJson();
        }
        PvLOG.logError("DramaPayUtil", "BaseJavascriptAction#getSignHeader()#params:" + msg);
        String path = "";
        String body = "";
        String urlParams = "";
        try {
            JSONObject json = new JSONObject(msg.toString());
            path = json.optString("path");
            body = json.optString("body");
            urlParams = json.optString("urlParams");
        } catch (Exception e) {
            PvLOG.logError("DramaPayUtil", "BaseJavascriptAction#getSignHeader()#Exception:" + e.getMessage());
        }
        PvLOG.logError("DramaPayUtil", "BaseJavascriptAction#getSignHeader()#path:" + path);
        PvLOG.logError("DramaPayUtil", "BaseJavascriptAction#getSignHeader()#body:" + body);
        PvLOG.logError("DramaPayUtil", "BaseJavascriptAction#getSignHeader()#urlParams:" + urlParams);

        // 解析 url 参数，只保留非空键值
        HashMap<String, String> urlParamMap = new HashMap<>();
        // Only non-empty pairs go into the signature. For example, urlParams {"a":"1","b":""}
        // keeps only a=1. A nested object value is kept as its JSON text, because optString
        // stringifies it.
        if (!TextUtils.isEmpty(urlParams)) {
            try {
                JSONObject paramsJson = new JSONObject(urlParams);
                Iterator<String> keys = paramsJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = paramsJson.optString(key, "");
                    PvLOG.logError("DramaPayUtil", "BaseJavascriptAction#getSignHeader(url参数解析):    " + key + "  :  " + value);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        urlParamMap.put(key, value);
                    }
                }
            } catch (Exception e) {
                PvLOG.logError("DramaPayUtil", "BaseJavascriptAction#getSignHeader(urlParams)#Exception:" + e.getMessage());
            }
        }
        // The returned map is wrapped in a JSONObject and serialized, so the page receives the
        // headers as a single JSON string in the data field.
        String signHeader = new JSONObject(WebProviderFinder.requireWebProvider().signParams(path, urlParamMap, body, false)).toString();
        PvLOG.logError("DramaPayUtil", "BaseJavascriptAction#getSignHeader()#signHeaderStr generated");
        return new JsResult(0, signHeader, "").toJson();
    }

    public void setBackHandler(BackHandler backHandler) {
        this.backHandler = backHandler;
    }

    /**
     * Back navigation requested by the page. A call that falls within the 500 ms repeat window is
     * answered with code 1 and "快速点击" and does nothing else. Otherwise web activities navigate
     * back themselves, and other cases go to backHandler. The success reply is sent right after
     * the back step is started, not when navigation finishes.
     */
    @Override
    @JavascriptInterface
    public void goBack(Object msg, DsCallback<Object> handler) {
        // 检测重复点击
        if (DimensionUtil.isRepeatedWithin(500L)) {
            String errorMessage = "快速点击";
            PvLOG.logInfo("DramaPayUtil_jsb", "BaseJavascriptAction#goBack() --500--  return");
            handler.respond(new JsResult(1, "", errorMessage).toJson());
            return;
        }
        PvLOG.logInfo("DramaPayUtil_jsb", "BaseJavascriptAction#goBack() ---- ");

        Activity activity = ActivityStack.getInstance().getTopActivity();
        // The host wins over the stack top when it is an activity. A fragment host falls back to
        // whatever activity is on top.
        if (host instanceof Activity) {
            activity = (Activity) host;
        }
        // A fragment host inside a web activity therefore uses that activity's own back handling,
        // not backHandler.
        if (!(activity instanceof BaseWebActivity || activity instanceof BaseWebDialogActivity)) {

            if (backHandler != null) {
                backHandler.handleBack();
            }
        } else {
            if (activity instanceof BaseWebActivity) {
                ((BaseWebActivity) activity).goBackAsync();
            } else if (activity instanceof BaseWebDialogActivity) {
                ((BaseWebDialogActivity) activity).goBackOnUiThread();
            }
        }

        // 使用 DsCallback 返回成功消息
        if (handler != null) {
            // Success is reported even when backHandler is null and nothing moved.
            handler.respond(new JsResult(0, "", "success_finish").toJson());
        }
    }

    /**
     * Only NOTIFICATION is recognised. Any other permission, or no top activity, yields code 1.
     */
    @Override
    @JavascriptInterface//是否支持
    public JSONObject hasPermission(Object msg) {
        String permission = "";

        try {
            JSONObject json = new JSONObject(msg.toString());
            permission = json.optString("permission");
        } catch (JSONException unused) {
        }

        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity == null) {
            return new JsResult(1, "", "error").toJson();
        }
        if ("NOTIFICATION".equals(permission)) {
            boolean areNotificationsEnabled = NotificationManagerCompat.from(topActivity).areNotificationsEnabled();
            // The code is the inverse of the flag. Notifications enabled gives code 0 with "has
            // support"; disabled gives code 1 with "not support".
            return new JsResult(!areNotificationsEnabled ? 1 : 0, "", areNotificationsEnabled ? "has support" : "not support").toJson();
        }

        return new JsResult(1, "", "not support").toJson();
    }

    /**
     * Opens another app's route when its package is installed, and falls back to the H5 route
     * otherwise. Success is reported once an intent has been started, without waiting on the
     * target.
     */
    @Override
    @JavascriptInterface//跳转三方app
    public JSONObject jumpToThirdPartyApp(Object msg) {
        String appRouter = "";
        String h5Router = "";
        String packageName = "";
        try {
            JSONObject json = new JSONObject(msg.toString());
            packageName = json.optString("packageName");
            appRouter = json.optString("appRouter");
            h5Router = json.optString("h5Router");
        } catch (JSONException ignored) {
        }

        Context topActivity = ActivityStack.getInstance().getTopActivity();
        // packageName and h5Router are required because h5Router is what the catch below opens.
        // appRouter is not checked.
        if (topActivity == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(h5Router))
            return new JsResult(1, "", "error").toJson();

        try {
            // getPackageInfo throws when the package is absent, and that jumps straight to the
            // h5Router intent. The same catch also covers a failure to start appRouter.
            topActivity.getPackageManager().getPackageInfo(packageName, 0);
            topActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(appRouter)));
        } catch (Exception unused) {
            topActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(h5Router)));
        }
        return new JsResult(0, "", "success").toJson();
    }

    /**
     * Lets the page choose whether a swipe may close the web view. Each supported host type
     * receives the negated flag as a disallow setting, so {"value":false} disallows interception.
     * Hosts of other types ignore the call.
     */
    @Override
    @JavascriptInterface//设置支持左右滑动是否退出webview
    public void allowQuitBySwipeScreen(Object msg) {
        PvLOG.logDebug("DramaPayUtil_jsb", "allowQuitBySwipeScreen: allow=" + msg);

        try {
            JSONObject json = new JSONObject(msg.toString());
            // A missing value reads as false, which disallows swipe-to-quit.
            boolean allow = json.optBoolean("value");
            if (host instanceof BaseWebActivity) {
                ((BaseWebActivity) host).requestDisallowTouch(!allow);
            } else if (host instanceof BaseWebFragment) {
                ((BaseWebFragment) host).setDisallowIntercept(!allow);
            } else if (host instanceof BaseWebDialogActivity) {
                ((BaseWebDialogActivity) host).setDisallowIntercept(!allow);
            }
        } catch (JSONException e) {
            PvLOG.logErrorWithThrowable("DramaPayUtil_jsb", "allowQuitBySwipeScreen error", e);
        }

    }

    /**
     * Plays a bundled sound chosen by type. Playback is asynchronous: prepareAsync returns at
     * once, the prepared listener starts the sound, and the completion and error listeners release
     * the player afterwards.
     */
    @JavascriptInterface//播放音频
    public void playAudio(Object msg) {
        if (msg == null) {
            return;
        }
        int rawResId;
        try {
            JSONObject json = new JSONObject(msg.toString());
            String audioType = json.optString("type");

            // "welfare" is the only type mapped to a raw resource. Other types, including a
            // missing type, are reported through PvPlayAudioFailTrace and stop before any player
            // is created.
            if ("welfare".equals(audioType)) {
                rawResId = AudioRes.welfare;
            } else {
                new PvPlayAudioFailTrace("不支持的类型", audioType).report(false);
                return;
            }
        } catch (Exception e) {
            PvLOG.logErrorWithThrowable("DramaPayUtil_jsb", "play audio params error", e);
            new PvPlayAudioFailTrace("解析报错", Log.getStackTraceString(e)).report(false);
            return;
        }

        // 释放上一次的播放器实例
        if (mediaPlayer != null) {
            // Releasing the earlier player stops its sound and frees it before the field is
            // overwritten, so rapid calls never leave an unreferenced native player behind.
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // 创建 MediaPlayer 实例
        mediaPlayer = new MediaPlayer();

        // 设置音频属性
        mediaPlayer.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
        );

        try {
            // The application context is used so that no activity is needed. The android.resource
            // URI takes the package as its authority and the numeric resource id as its path.
            Context context = AppLaunchInfo.getApplication();

            // 构造 raw 资源的Uri
            Uri soundUri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(context.getPackageName())
                    .path(String.valueOf(rawResId))
                    .build();

            // 设置数据源
            mediaPlayer.setDataSource(context, soundUri);

            // 监听播放完成
            mediaPlayer.setOnCompletionListener(this::releasePlayer);

            // 监听播放错误
            mediaPlayer.setOnErrorListener(this::onPlayerError);

            // 准备完成后开始播放
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            // Must run after all three listeners are set. Errors during preparation then reach
            // onPlayerError rather than the catch below.
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            PvLOG.logErrorWithThrowable("DramaPayUtil_jsb", "playSoundEffect error", e);
            // Setup failures, such as setDataSource throwing, release the half-built player and
            // put mediaPlayer back to null.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

    }

    /**
     * Player currently referenced by the bridge, or null when idle. playAudio, releasePlayer and
     * onPlayerError all clear it after releasing.
     */
    private MediaPlayer mediaPlayer;

    // 播放完成后释放 MediaPlayer 资源
    private void releasePlayer(MediaPlayer mp) {
        // Clearing the field after release keeps the next playAudio from calling release on a
        // player that is already released.
        mp.release();
        mediaPlayer = null;
    }

    // 处理播放错误
    private boolean onPlayerError(MediaPlayer mp, int what, int extra) {
        // 播放错误时的处理
        PvLOG.logError("DramaPayUtil_jsb", "MediaPlayer error: what=" + what + ", extra=" + extra);
        mp.release();
        mediaPlayer = null;
        // Returning true tells MediaPlayer the error is handled, so the completion listener is not
        // called as well and releasePlayer does not run a second time.
        return true;
    }

    /**
     * Wires host lifecycle events to page functions. The message carries a params string that is
     * itself JSON with a lifeCycles array, for example
     * {"params":"{\"lifeCycles\":[\"onPageShow\",\"onBackTriggered\"]}"}. Each recognised name
     * turns on the matching javascript: call. The host type picks which visibility or resume
     * listener and back listener are installed.
     */
    @Override
    @JavascriptInterface//注册生命周期
    public void registerLifeCycle(Object msg, DsCallback<Object> callback) {
        try {
            JSONObject json = new JSONObject(msg.toString());
            String params = json.optString("params");
            // params is a string, not a nested object, hence the second parse. A missing params
            // gives "", which throws here and skips all wiring.
            json = new JSONObject(params);
            // getJSONArray throws when lifeCycles is absent, which also lands in the catch.
            JSONArray lifeCycles = json.getJSONArray("lifeCycles");
            String show = "";
            String hide = "";
            String before = "";
            // Unknown names are ignored and duplicates change nothing, because each flag is simply
            // set to its own name.
            for (int i = 0; i < lifeCycles.length(); i++) {
                String lifeCycle = lifeCycles.getString(i);
                if ("onPageShow".equals(lifeCycle)) {
                    show = "onPageShow";
                } else if ("onPageHide".equals(lifeCycle)) {
                    hide = "onPageHide";
                } else if ("onBackTriggered".equals(lifeCycle)) {
                    before = "onBackTriggered";
                }
            }
            PvLOG.logDebug("DramaPayUtil_jsb", "p >registerLifeCycle show : " + show + ", hide : " + hide + ", beforeClose : " + before);

            // The copies are needed because show and hide are reassigned in the loop, so the
            // anonymous listeners cannot capture them directly.
            String finalShow = show;
            String finalHide = hide;
            // Fragment hosts use isVisibleState as the initial-visibility test. The activity
            // branches below use isPageResumed instead.
            if (host instanceof BaseWebFragment) {
                ((BaseWebFragment) host).setVisibilityListener(new BaseWebFragment.VisibilityListener() {
                    @Override
                    public void onVisibilityChanged(boolean visible) {
                        PvLOG.logDebug("DramaPayUtil_jsb", "p >registerLifeCycle onHiddenChanged : " + visible);
                        if (visible && !finalShow.isEmpty()) {

                            // loadUrl with a javascript: URL calls the page's global onPageShow
                            // function inside the web view.
                            webView.loadUrl("javascript:onPageShow()");
                        } else if (!visible && !finalHide.isEmpty()) {

                            webView.loadUrl("javascript:onPageHide()");
                        }
                    }
                });
                // Captured per branch for the same reason as finalShow. Back presses are forwarded
                // only when onBackTriggered was requested.
                String finalBefore = before;
                ((BaseWebFragment) host).setBackPressListener(new BaseWebFragment.BackPressListener() {
                    @Override
                    public void onBackPressed() {
                        if (!finalBefore.isEmpty()) {
                            webView.loadUrl("javascript:onBackTriggered()");
                        }
                    }
                });
                // init
                if (((BaseWebFragment) host).isVisibleState()) {
                    // Covers a page that is already visible when it registers. It gets onPageShow
                    // right away instead of waiting for a visibility change.
                    if (!show.isEmpty()) {
                        webView.loadUrl("javascript:onPageShow()");
                    }
                }
            }
            // Activity hosts get the same show, hide and back mapping through their own listener
            // types.
            if (host instanceof BaseWebActivity) {
                ((BaseWebActivity) host).setVisibilityListener(new BaseWebActivity.VisibilityListener() {
                    @Override
                    public void onVisibilityChanged(boolean visible) {
                        PvLOG.logDebug("DramaPayUtil_jsb", "p >registerLifeCycle onHiddenChanged : " + visible);
                        if (visible && !finalShow.isEmpty()) {

                            webView.loadUrl("javascript:onPageShow()");
                        } else if (!visible && !finalHide.isEmpty()) {

                            webView.loadUrl("javascript:onPageHide()");
                        }
                    }
                });

                String finalBefore = before;
                ((BaseWebActivity) host).setBackPressedListener(new BaseWebActivity.BackPressedListener() {
                    @Override
                    public void onBackPressed() {
                        if (!finalBefore.isEmpty()) {
                            webView.loadUrl("javascript:onBackTriggered()");
                        }
                    }
                });
                //init
                if (((BaseWebActivity) host).isPageResumed()) {
                    // Initial show for an activity host that is already resumed at registration
                    // time.
                    if (!show.isEmpty()) {
                        webView.loadUrl("javascript:onPageShow()");
                    }
                }
            }

            // Dialog activity hosts report resume state rather than visibility. Resume false maps
            // to onPageHide.
            if (host instanceof BaseWebDialogActivity) {
                ((BaseWebDialogActivity) host).setResumeListener(new BaseWebDialogActivity.ResumeListener() {
                    @Override
                    public void onResumeChanged(boolean resume) {
                        PvLOG.logDebug("DramaPayUtil_jsb", "p >registerLifeCycle onHiddenChanged : " + resume);
                        if (resume && !finalShow.isEmpty()) {
                            webView.loadUrl("javascript:onPageShow()");
                        } else if (!resume && !finalHide.isEmpty()) {
                            webView.loadUrl("javascript:onPageHide()");
                        }
                    }
                });
                String finalBefore = before;
                ((BaseWebDialogActivity) host).setBackPressListener(new BaseWebDialogActivity.BackPressListener() {
                    @Override
                    public void onBackPressed() {
                        if (!finalBefore.isEmpty()) {
                            webView.loadUrl("javascript:onBackTriggered()");
                        }
                    }
                });
                if (((BaseWebDialogActivity) host).isPageResumed()) {
                    //init
                    if (!show.isEmpty()) {
                        webView.loadUrl("javascript:onPageShow()");
                    }
                }
            }
        } catch (JSONException ignore) {
        }
        // Answered success even when parsing failed or the host matched none of the types and
        // nothing was registered.
        callback.respond(new JsResult(0, "", "success_finish").toJson());

    }

    /**
     * Reports the status bar height in px and nav_height from a dimension resource. getDimension
     * already returns pixels as a float, so nav_height can be fractional while height is an int.
     * Any failure answers code -1 with the exception message.
     */
    @Override
    @JavascriptInterface//获取顶部间距
    public void getStatusBarHeight(Object msg, DsCallback<Object> callback) {
        try {
            int statusBarHeight = DimensionUtil.getStatusBarHeight();
            PvLOG.logDebug("DramaPayUtil_jsb", "getStatusBarHeight: " + statusBarHeight + "px");
            JSONObject resJson = new JSONObject();
            resJson.put("height", statusBarHeight);
            resJson.put("nav_height", AppLaunchInfo.getApplication().getResources().getDimension(DimenRes.navHeight));
            resJson.put("unit", "px");
            callback.respond(new JsResult(0, resJson, "success").toJson());
        } catch (Exception e) {
            PvLOG.logErrorWithThrowable("DramaPayUtil_jsb", "getStatusBarHeight error", e);
            callback.respond(new JsResult(-1, "", "get status bar height failed: " + e.getMessage()).toJson());
        }
    }

    @Override
    @JavascriptInterface//保存actionid
    public void saveActionId(Object msg) {
        try {
            PvLOG.logDebug("DramaPayUtil_jsb", "saveActionId:" + msg.toString());
            JSONObject json = new JSONObject(msg.toString());
            String actionId = json.optString("actionId");
            boolean isFromPush = json.optBoolean("isFromPush", false);
            // Only a push origin changes jumpUrl. Otherwise it keeps its earlier value.
            if (isFromPush) {
                jumpUrl = "popoVibe://main/main/page_main?&tab_name=Profile";
            }

            // A missing actionId is passed through as "". Any exception, including a null msg, is
            // only printed.
            MineProvider.MineProviderHolder.getProvider().joinActivity(actionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up playback progress for a series. The Pair's first value becomes juji_id and its
     * second, an Integer, becomes juji_name.
     */
    @Override
    @JavascriptInterface//查询播放记录
    public void getWatchHistory(Object msg, DsCallback<Object> callback) {
        try {
            PvLOG.logDebug("DramaPayUtil_jsb", "getWatchHistory:" + msg.toString());
            JSONObject json = new JSONObject(msg.toString());
            String seriesId = json.optString("seriesId");

            Pair<String, Integer> result = PlayerProvider.PlayerProviderAccessor.getPlayer().getSeriesProgress(seriesId);
            JSONObject progress = new JSONObject();
            // A null result still replies code 0, with an empty data object, so the page has to
            // check for juji_id itself.
            if (result != null) {
                progress.put("juji_id", result.getFirst());
                progress.put("juji_name", result.getSecond());
            }
            callback.respond(new JsResult(0, progress, "").toJson());
        } catch (Exception e) {
            callback.respond(new JsResult(-1, "error", e.toString()).toJson());
        }
    }

    /**
     * An empty url, or a missing or finishing top activity, does nothing. Failures such as no app
     * handling the URI are swallowed.
     */
    @Override
    @JavascriptInterface//打开浏览器
    public void openBrowser(Object msg) {
        try {
            JSONObject json = new JSONObject(msg.toString());
            String url = json.optString("url");
            if (TextUtils.isEmpty(url)) {
                return;
            }
            final Activity topActivity = ActivityStack.getInstance().getTopActivity();
            if (topActivity != null && !topActivity.isFinishing()) {
                topActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Launches a points-wall gift task. task_id and the gift_day of the first gift_conf entry are
     * required. A null msg is never answered.
     */
    @Override
    @JavascriptInterface//打开积分墙
    public void openPointsWall(Object msg, DsCallback<Object> callback) {
        if (msg != null) {
            try {
                JSONObject json = new JSONObject(msg.toString());
                if (InstallSourceUtil.sourceResolved) {
                    // Parameters are logged only once InstallSourceUtil.sourceResolved is set. The
                    // same gate is used for every log in watchAd.
                    PvLOG.logDebug("DramaPayUtil_jsb_openPointsWall", "js参数：" + json);
                }
                String taskId = json.optString("task_id");
                // time_out is seconds and becomes milliseconds in int arithmetic before widening
                // to long. The default 6 gives 6000.
                long timeOut = json.optInt("time_out", 6) * 1000;
                // A missing or empty gift_conf array throws here, and the catch answers code -1
                // with a json error.
                String giftDay = json.optJSONArray("gift_conf").getJSONObject(0).optString("gift_day");
                Activity topActivity = ActivityStack.getInstance().getTopActivity();
                if (StringUtil2.isEmpty(taskId) || StringUtil2.isEmpty(giftDay)) {
                    callback.respond(new JsResult(-1, msg, "openPointsWall param error").toJson());
                    return;
                }
                String subType = json.optString("sub_type", "points_wall");
                String h5JumpUrl = json.optString("h5_jump_url");
                String openMode = json.optString("open_mode", "in_app");
                // Only sub_type points_wall_firefly with a non-empty h5_jump_url goes to a web
                // page. The default sub_type points_wall, or an empty URL, launches the native
                // gift task on the top activity.
                if (subType.equals("points_wall_firefly") && !TextUtils.isEmpty(h5JumpUrl)) {
                    // Appends with & when the URL already has a query, and starts one with ?
                    // otherwise. For example, a base ending in ?x=1 with task 7 and day 3 becomes
                    // ?x=1&task_id=7&gift_day=3&open_mode=in_app.
                    String url = h5JumpUrl.contains("?")
                            ? h5JumpUrl + "&task_id=" + taskId + "&gift_day=" + giftDay + "&open_mode=" + openMode
                            : h5JumpUrl + "?task_id=" + taskId + "&gift_day=" + giftDay + "&open_mode=" + openMode;
                    // Reuses the bridge's own navigateTo. The JSONObject's toString gives back the
                    // JSON text that navigateTo parses.
                    navigateTo(new JSONObject().put("url", url));
                } else {
                    // timeOut is in milliseconds here, unlike watchAd, which passes its time_out
                    // unconverted.
                    AdProvider.getProvider().getGiftTaskLauncher().launchGiftTask(taskId, giftDay, timeOut, topActivity);
                }
                callback.respond(new JsResult(0, "", "success").toJson());
            } catch (Exception e) {
                callback.respond(new JsResult(-1, msg, "json error:" + e.getMessage()).toJson());
            }
        }
    }

    @Override
    public void getLocalPrice(Object params, DsCallback<Object> handler) {
    }


    @Override
    public void pay(Object msg, DsCallback<Object> handler) {
    }

    /**
     * Opens a web ad page through WebAdLauncher.openWebAd with an empty extra object. The reply is
     * always code 0, including after a parse failure.
     */
    @JavascriptInterface//打开webview
    public JSONObject openWebview(Object msg) {
        String url = null;
        try {
            JSONObject json = new JSONObject(msg.toString());
            url = json.optString("url");
            JSONObject dataObject = json.optJSONObject("data");
            long count = 0L;
            String actionType = null;
            String taskId = null;
            String subTaskId = null;
            boolean clientReport = false;

            // Without data, the defaults 0, null, null, null and false are passed. With data,
            // missing string fields become "" instead of null, because optString falls back to "".
            if (dataObject != null) {
                count = dataObject.optLong("count", 0L);
                actionType = dataObject.optString("action_type");
                taskId = dataObject.optString("task_id");
                subTaskId = dataObject.optString("sub_task_id");
                clientReport = dataObject.optBoolean("client_report");
            }

            WebAdLauncher.openWebAd(url, count, actionType, taskId, subTaskId, clientReport, new JSONObject());
        } catch (JSONException ignored) {
        }
        return new JsResult(0, "", "").toJson();
    }

    @Override
    @JavascriptInterface
    public boolean onTrackEvent(@NonNull Trackable page, @NonNull String eventName, @Nullable JSONObject parameters) {
        return false;
    }

    /**
     * Only NOTIFICATION is supported. is_show_dialog true shows the operation popup guide through
     * showNotifyGuide. Otherwise a system request or settings flow runs, and
     * handlePermissionResult answers the page. Other permissions, or no top activity, answer code
     * 1.
     */
    @Override
    @JavascriptInterface//请求权限
    public void requestPermission(Object msg, DsCallback<Object> handler) {
        String service = "";
        boolean isShowDialog = false;
        String scene = "";
        try {
            JSONObject json = new JSONObject(msg.toString());
            service = json.optString("permission");
            isShowDialog = json.optBoolean("is_show_dialog");
            scene = json.optString("scene");
        } catch (JSONException ignore) {
        }

        if (ActivityStack.getInstance().getTopActivity() == null) {
            handler.respond(new JsResult(1, "", "error").toJson());
            return;
        }
        if ("NOTIFICATION".equals(service)) {
            if (isShowDialog) {
                showNotifyGuide(handler);
            } else {
                // scene "task" picks the task label, and any other value picks the guide-popup
                // label. It is stored before requesting because the result arrives asynchronously
                // and handlePermissionResult consumes it then.
                final String defaultScene = "task".equals(scene) ? "福利页任务" : "福利页引导授权弹窗";
                PendingScene.INSTANCE.setScene(defaultScene);
                NotifyProvider notifyProvider = NotifyProvider.obtain();
                // The lambda binds the provider, scene and handler, so the eventual (granted,
                // needInvalidate) result reaches the page exactly as handlePermissionResult
                // decides.
                requestNotificationPermission((granted, needInvalidate) -> handlePermissionResult(notifyProvider, defaultScene, handler, granted, needInvalidate));
                return;
            }
        } else {
            handler.respond(new JsResult(1, "", "not support").toJson());
            return;
        }
    }

    /**
     * Drives a rewarded ad for a welfare task. "load" preloads and sends no reply. "show" displays
     * the ad and replies later from the ad callbacks. Other actions get no reply, and a null msg
     * is ignored.
     */
    @Override
    @JavascriptInterface//看广告
    public void watchAd(Object msg, DsCallback<Object> callback) {
        if (msg != null) {
            try {
                JSONObject json = new JSONObject(msg.toString());
                if (InstallSourceUtil.sourceResolved) {
                    PvLOG.logDebug("DramaPayUtil_jsb_watchAd", "js参数：" + json);
                }
                String action = json.optString("action");
                String taskId = json.optString("task_id");
                String subTaskId = json.optString("sub_task_id");
                String trackPosition = json.optString("trackPosition", "");
                String adSceneName = json.optString("ad_scene", "");
                String actionType = json.optString("action_type", "watch_ad");
                int timeOut = json.optInt("time_out", 15);
                int totalCount = json.optInt("total_count", -1);
                int watchedCount = json.optInt("watched_count", -1);
                int remainCount = json.optInt("remain_count", -1);
                // Used only in logs. A negative total_count, the -1 default, means the page sent
                // no counts. The counts are never enforced here.
                String countDesc = totalCount >= 0
                        ? ", 配置总次数: " + totalCount + ", 已展示次数: " + watchedCount + ", 剩余次数: " + remainCount
                        : ", [次数由H5/服务端严格控制，无本地限制额度]";
                Activity topActivity = ActivityStack.getInstance().getTopActivity();
                // All four fields must be non-empty. The original msg is echoed back in the error
                // reply.
                if (StringUtil2.isEmpty(action) || StringUtil2.isEmpty(taskId) || StringUtil2.isEmpty(subTaskId) || StringUtil2.isEmpty(adSceneName)) {
                    callback.respond(new JsResult(-1, msg, "watchAd param error").toJson());
                    return;
                }
                // Names that fromSceneName does not recognise give null, which stops the call with
                // a toast and code -1.
                PvAdScene pvAdScene = PvAdScene.Companion.fromSceneName(adSceneName);
                if (pvAdScene == null) {
                    ToastUtil.showString(AppLaunchInfo.getApplication().getResources().getString(StringRes2.adLoadFailed));
                    callback.respond(new JsResult(-1, msg, "watchAd scene error").toJson());
                    return;
                }
                // An ad scene without ad info is treated like a missing configuration: toast plus
                // code -1.
                AdScene adScene = AdProvider.getProvider().createAdScene(pvAdScene, true, null);
                if (adScene == null || adScene.getAdInfo() == null) {
                    ToastUtil.showString(AppLaunchInfo.getApplication().getResources().getString(StringRes2.adLoadFailed));
                    callback.respond(new JsResult(-1, msg, "watchAd ad_config empty").toJson());
                    return;
                }
                // The strategy carries the task id and time_out (default 15, passed unconverted).
                // It is attached before the switch so that both load and show use it.
                PvAdStrategy strategy = new PvAdStrategy();
                strategy.setId(taskId);
                strategy.setWelfareMaxWaitTime(timeOut);
                adScene.getAdInfo().setStrategy(strategy);
                switch (action) {
                    case "load":
                        if (InstallSourceUtil.sourceResolved) {
                            PvLOG.logDebug("DramaPayUtil_jsb_watchAd", "加载激励视频");
                        }
                        // Preloading only. The page gets no callback for load, and a later show
                        // creates a fresh scene through createAdScene.
                        adScene.load(null, trackPosition, null);
                        break;
                    case "show":
                        if (InstallSourceUtil.sourceResolved) {
                            PvLOG.logDebug("DramaPayUtil_jsb_watchAd",
                                    "[广告展示] 准备展示福利页广告, 场景: " + adSceneName + ", 任务ID: " + taskId + countDesc);
                        }
                        // onDismiss, onError and onShowFailed each send a reply. onFinished,
                        // onExposure, onAdRequested and onRewardAmount only log or do nothing.
                        adScene.show(trackPosition, topActivity, new AdCallback() {
                            @Override
                            public void onFinished() {
                                if (InstallSourceUtil.sourceResolved) {
                                    PvLOG.logDebug("DramaPayUtil_jsb_watchAd", "福利页激励视频观看结束");
                                }
                            }

                            @Override
                            public void onAdRequested(String first, String second, String third, String fourth) {
                            }

                            @Override
                            public void onRewardAmount(@NonNull String type, int amount) {
                            }

                            @Override
                            public void onLoadingChanged(boolean loading) {
                                // Progress shows on a PvEvaActivity host, or for a BaseWebFragment
                                // host on its activity when that is a PvEvaActivity. Other hosts
                                // show nothing.
                                if (host != null) {
                                    if (InstallSourceUtil.sourceResolved) {
                                        PvLOG.logDebug("DramaPayUtil_jsb_watchAd", "onLoading  " + loading);
                                    }
                                    Object currentHost = host;
                                    if (currentHost instanceof PvEvaActivity) {
                                        ((PvEvaActivity) currentHost).showProgress(loading);
                                    } else if (currentHost instanceof BaseWebFragment) {
                                        FragmentActivity activity = ((BaseWebFragment) currentHost).getActivity();
                                        if (activity != null && activity instanceof PvEvaActivity) {
                                            ((PvEvaActivity) activity).showProgress(loading);
                                        }
                                    }
                                }
                            }

                            // The reward is claimed only after the ad closes. Each branch tracks
                            // task_video_reward_ok or task_video_reward_fail with the ad's
                            // trackParams under getParent2.
                            @Override
                            public void onDismiss(@NotNull JSONObject trackParams, boolean canReward) {
                                if (InstallSourceUtil.sourceResolved) {
                                    PvLOG.logDebug("DramaPayUtil_jsb_watchAd",
                                            "[广告展示完毕] 福利页广告关闭, 场景: " + adSceneName + ", watch_ad任务上报 taskid:" + taskId
                                                    + "  subTaskId:" + subTaskId + ", canReward:" + canReward);
                                }
                                // Connectivity is checked at close time, so an ad watched online
                                // but closed offline fails with "net work error".
                                if (!DimensionUtil.isNetworkConnected()) {
                                    TrackUtilsKt.trackWithFlags(getParent2(), "task_video_reward_fail", trackParams);
                                    callback.respond(new JsResult(-1, "net work error", "").toJson());
                                    return;
                                }
                                // Only the WELFARE_H5 scene refuses a non-rewardable close. For
                                // any other scene, canReward false still goes on to executeAction.
                                if (!canReward && pvAdScene == PvAdScene.WELFARE_H5) {
                                    ToastUtil.showString(topActivity.getString(StringRes2.cannotReward));
                                    TrackUtilsKt.trackWithFlags(getParent2(), "task_video_reward_fail", trackParams);
                                    callback.respond(new JsResult(-1, "can not reward", "").toJson());
                                    return;
                                }
                                // The server report decides the outcome. Only code 0 yields the
                                // "rewardToYou" reply, and any other code answers -1 with the
                                // server's message.
                                AdProvider.getProvider().executeAction(actionType, taskId, subTaskId, new AdProvider.LoadCallback() {
                                    @Override
                                    public void onResult(int code, @NonNull String message) {
                                        if (code == 0) {
                                            if (InstallSourceUtil.sourceResolved) {
                                                PvLOG.logDebug("DramaPayUtil_jsb_watchAd",
                                                        "[广告消耗统计] 服务端上报成功! 任务ID: " + taskId + " 奖励已发放, 回调 H5 success");
                                            }
                                            TrackUtilsKt.trackWithFlags(getParent2(), "task_video_reward_ok", trackParams);
                                            callback.respond(new JsResult(0, "rewardToYou", "").toJson());
                                        } else {
                                            if (InstallSourceUtil.sourceResolved) {
                                                PvLOG.logDebug("DramaPayUtil_jsb_watchAd",
                                                        "[广告消耗统计] 服务端上报失败! 任务ID: " + taskId + ", 错误信息: " + message);
                                            }
                                            TrackUtilsKt.trackWithFlags(getParent2(), "task_video_reward_fail", trackParams);
                                            callback.respond(new JsResult(-1, "report fail", message).toJson());
                                        }
                                    }
                                });
                            }

                            // Load or fill errors reply code -1 with the ad message as data and
                            // "ad not fill". No toast is shown here, unlike onShowFailed.
                            @Override
                            public void onError(int code, @NonNull String message, @NonNull JSONObject extra) {
                                if (InstallSourceUtil.sourceResolved) {
                                    PvLOG.logDebug("DramaPayUtil_jsb_watchAd", "激励视频error，回调h5页面onShowFail  msg : " + message);
                                }
                                callback.respond(new JsResult(-1, message, "ad not fill").toJson());
                            }

                            @Override
                            public void onShowFailed(int code, @NonNull String message, @NonNull JSONObject extra) {
                                if (InstallSourceUtil.sourceResolved) {
                                    PvLOG.logDebug("DramaPayUtil_jsb_watchAd", "激励视频error，回调h5页面onShowFail");
                                }
                                String failText = AppLaunchInfo.getApplication().getResources().getString(StringRes2.adLoadFailed);
                                // The toast depends on connectivity at failure time: the network
                                // error text when offline, the ad load failed text otherwise.
                                ToastUtil.showString(!DimensionUtil.isNetworkConnected()
                                        ? AppLaunchInfo.getApplication().getResources().getString(StringRes2.networkError) : failText);
                                callback.respond(new JsResult(-1, message, "ad show fail").toJson());
                            }

                            // Lets the ad layer tie itself to the host's lifecycle, or to none
                            // when getHostLifecycle returns null.
                            @Override
                            @org.jetbrains.annotations.Nullable
                            public Lifecycle getLifecycle() {
                                return getHostLifecycle();
                            }

                            public void onExposure() {
                                if (InstallSourceUtil.sourceResolved) {
                                    PvLOG.logDebug("DramaPayUtil_jsb_watchAd", "激励视频曝光");
                                }
                            }
                        }, null);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Code -2 separates an exception thrown during setup or show from the -1
                // validation and ad failures.
                callback.respond(new JsResult(-2, "proxy fail", e.toString()).toJson());
            }
        }
    }

    /**
     * Shows the notification guide popup and answers with the user's choice through
     * notifyGuideResult.
     */
    private void showNotifyGuide(final DsCallback<Object> handler) {
        final String notifyAbVal = PvABTestKtKt.getNotifyValue(PvABTest.NotifyPermissionDialog);
        NotifyProvider notifyProvider = NotifyProvider.obtain();
        PvLOG.logDebug("NotificationGuide", "AB实验Value： " + notifyAbVal);
        // The popup is skipped, with code 0 success, unless the NotifyPermissionDialog AB value is
        // "2" or "3", a NotifyProvider exists, and it allows the welfare opportunity.
        if (!("2".equals(notifyAbVal) || "3".equals(notifyAbVal)) || notifyProvider == null || !notifyProvider.canShowFor(PvOpportunity.WelfareOpportunity.INSTANCE)) {
            handler.respond(new JsResult(0, "", "success").toJson());
            return;
        }
        ParentTrack track = getParent2();
        // Only a ViewTrack parent is handed to the popup. Any other parent becomes null.
        final ViewTrack vt = (track instanceof ViewTrack) ? (ViewTrack) track : null;
        final JSONObject trackParams = new JSONObject();
        try {
            if (pageInfo != null) {
                trackParams.put("page", PageInfo.pageOf(pageInfo));
                trackParams.put("page_type", PageInfo.pageTypeOf(pageInfo));
            }
            // The top activity is cast to FragmentActivity for its fragment manager. A failure
            // there, or in the tracking params, is swallowed by the catch below.
            OperationManager.Companion.getManager().showOperationPopup(vt, trackParams, ((FragmentActivity) ActivityStack.getInstance().getTopActivity()).getSupportFragmentManager(), isConfirmed -> notifyGuideResult(handler, isConfirmed));
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs one notification-permission attempt and reports (granted, needInvalidate) to the
     * callback. When isPlayed is true, the system dialog is skipped and the notification settings
     * screen opens instead.
     */
    private void requestNotificationPermission(final PermissionCallback callback) {
        NotifyProvider notifyProvider = NotifyProvider.obtain();
        boolean isPlayed = notifyProvider != null && notifyProvider.isPlayed();
        if (isPlayed) {
            openNotificationSettings(callback);
        } else {
            PermissionManager permissionManager = PermissionManager.PermissionManagerHolder.get();
            if (permissionManager == null) {
                // Without a PermissionManager the flow ends at once as not granted.
                callback.onResult(false, false);
                return;
            }
            ParentTrack parent = getParent2();
            final JSONObject trackParams = new JSONObject();
            try {
                // type, window_name and scene are added only when pageInfo exists. Without it, the
                // tracked events carry only content.
                if (pageInfo != null) {
                    trackParams.put("page", PageInfo.pageOf(pageInfo));
                    trackParams.put("page_type", PageInfo.pageTypeOf(pageInfo));

                    trackParams.put("type", "系统弹窗");
                    trackParams.put("window_name", "通知权限");
                    trackParams.put("scene", "福利页进入后");
                }
            } catch (Exception ignored) {
            }
            // click_window is tracked from the user's choice, with content set to the accept or
            // close label before tracking.
            permissionManager.requestNotificationPermission(new OnPermissionCallback() {
                @Override
                public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                    try {
                        trackParams.put("content", "进入");
                    } catch (Exception ignored) {
                    }
                    if (parent != null) {
                        EventTracker.TrackerHolder.track(parent, "click_window", trackParams, false, true);
                    }
                    // Only allGranted counts as granted. Without a PushProvider, needInvalidate is
                    // false, so handlePermissionResult answers code 1 even though permission was
                    // granted.
                    if (allGranted) {
                        PushProvider provider = PushProvider.Companion.getInstance();
                        if (provider == null) {
                            callback.onResult(true, false);
                        } else {
                            // needInvalidate becomes the upload result, delivered on the top
                            // activity's UI thread. For example, granted plus a successful upload
                            // gives (true, true).
                            provider.uploadOpenNotificationPermission(true, uploaded -> {
                                Activity activity = ActivityStack.getInstance().getTopActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(() -> callback.onResult(true, uploaded));
                                    return null;
                                } else {
                                    return null;
                                }
                            });
                        }
                    } else {
                        callback.onResult(false, false);
                    }
                }

                @Override
                public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                    OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                    try {
                        trackParams.put("content", "关闭");
                    } catch (Exception ignored) {
                    }
                    if (parent != null) {
                        EventTracker.TrackerHolder.track(parent, "click_window", trackParams, false, true);
                    }
                    callback.onResult(false, false);
                }
            });
            // pop_window is tracked right after the request is issued, before any click_window
            // from the result callbacks.
            if (parent != null) {
                EventTracker.TrackerHolder.track(parent, "pop_window", trackParams, false, true);
            }
        }
    }

    /**
     * Success needs both granted and needInvalidate. (true, true) consumes the pending scene into
     * a granted report, resets the welfare provider and answers code 0. (true, false) still
     * reports the grant but answers 1 "fail". (false, any) clears the scene and answers 1.
     */
    private static void handlePermissionResult(NotifyProvider notifyProvider, String defaultScene, final DsCallback handler, boolean granted, boolean needInvalidate) {
        if (notifyProvider != null) {
            if (granted) {
                notifyProvider.reportGrantedTaskEvent(PendingScene.INSTANCE.consumeScene(defaultScene), null);
            } else {
                PendingScene.INSTANCE.clearScene();
            }
        }
        // Resetting the incentive provider happens only on full success. A null provider is
        // skipped.
        if (granted && needInvalidate) {
            WelfareProvider provider = IncentiveCfgRouter.INSTANCE.getIncentiveCfgProviderOrNull();
            if (provider != null) {
                provider.reset();
            }
        }
        int code = (granted && needInvalidate) ? 0 : 1;
        String msg = (granted && needInvalidate) ? "success" : "fail";
        handler.respond(new JsResult(code, "", msg).toJson());
    }

    /**
     * Adapts the Kotlin result lambda of launchSettings to PermissionCallback. null is returned as
     * the Java value for Unit.
     */
    private static Unit onFragmentSettingsGranted(PermissionCallback callback, Boolean granted, Boolean needInvalidate) {
        callback.onResult(granted, needInvalidate);
        return null;
    }

    /**
     * Same adaptation as onFragmentSettingsGranted, used when the host itself is the
     * PvEvaActivity.
     */
    private static Unit onSettingsGranted(PermissionCallback callback, Boolean granted, Boolean needInvalidate) {
        callback.onResult(granted, needInvalidate);
        return null;
    }

    /**
     * A confirmed popup gives code 0 "success", and a declined one gives code 1 "fail".
     */
    private static Unit notifyGuideResult(final DsCallback callback, Boolean confirmed) {
        String msg = confirmed ? "success" : "fail";
        int code = !confirmed ? 1 : 0;
        callback.respond(new JsResult(code, "", msg).toJson());
        return null;
    }

    /**
     * Opens the app's notification settings through PvEvaActivity.launchSettings, so the result
     * comes back as (granted, needInvalidate).
     */
    private void openNotificationSettings(final PermissionCallback callback) {
        try {
            if (host instanceof PvEvaActivity) {
                Intent intent = buildNotificationSettingsIntent((PvEvaActivity) host);
                ((PvEvaActivity) host).launchSettings(intent, (granted, needInvalidate) -> onSettingsGranted(callback, granted, needInvalidate));
            } else {
                // A fragment host uses its activity when that is a PvEvaActivity. Otherwise the
                // general app settings open and not granted is reported at once, without waiting
                // for the user.
                if (host instanceof BaseWebFragment) {
                    FragmentActivity fragmentActivity = ((BaseWebFragment) host).getActivity();
                    if (fragmentActivity instanceof PvEvaActivity) {
                        Intent intent = buildNotificationSettingsIntent((PvEvaActivity) fragmentActivity);
                        ((PvEvaActivity) fragmentActivity).launchSettings(intent, (granted, needInvalidate) -> onFragmentSettingsGranted(callback, granted, needInvalidate));
                        return;
                    }
                    PermissionManager.PermissionManagerHolder.get().openAppSettings();
                    callback.onResult(false, false);
                    return;
                }
                // Hosts that are neither type open nothing and report not granted.
                callback.onResult(false, false);
            }
        } catch (Exception ignored) {
            // Any failure while launching falls back to the general app settings and reports not
            // granted.
            PermissionManager.PermissionManagerHolder.get().openAppSettings();
            callback.onResult(false, false);
        }
    }

    @NonNull
    private static Intent buildNotificationSettingsIntent(PvEvaActivity activity) {
        Intent intent = new Intent();
        // The constant and EXTRA_APP_PACKAGE exist only from Android O. Earlier releases get the
        // same action as a literal string plus app_package and app_uid extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        }
        return intent;
    }

    /**
     * Shared result sink for the notification flows. granted is the permission outcome, and
     * needInvalidate must also be true for handlePermissionResult to answer success.
     */
    private interface PermissionCallback {
        void onResult(boolean granted, boolean needInvalidate);
    }

    /**
     * Tracking identity of the H5 page, built from the JSON given to setOriginPageInfo.
     * getDisplayType returns page and getDisplayName returns pageType. onTrackEvent returns true
     * for every event.
     */
    public class PageInfo implements TrackInfo, Trackable {
        private final String pageKey = "page";
        private final String pageTypeKey = "page_type";
        private final String page;
        private final String pageType;
        private final String pageHash;

        /**
         * Missing page and page_type default to "h5", and page_hash defaults to page_type. So two
         * pages that send no hash but share a page_type compare equal.
         */
        public PageInfo(JSONObject json) {
            this.page = json.optString(pageKey, "h5");
            this.pageType = json.optString(pageTypeKey, "h5");
            this.pageHash = json.optString("page_hash", pageType);
        }

        @Override
        @Nullable
        public String getDisplayType() {
            return this.page;
        }

        @Override
        @Nullable
        public String getDisplayName() {
            return this.pageType;
        }

        /**
         * Equality rests only on pageHash. For example, {"page":"a","page_hash":"x"} equals
         * {"page":"b","page_hash":"x"}.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PageInfo other = (PageInfo) o;
            return pageHash != null && pageHash.equals(other.pageHash);
        }

        /**
         * Matches equals by hashing pageHash alone, so objects that are equal share a hash.
         */
        @Override
        public int hashCode() {
            return pageHash == null ? super.hashCode() : pageHash.hashCode();
        }

        @Override
        public boolean onTrackEvent(@NonNull Trackable page, @NonNull String eventName, @Nullable JSONObject parameters) {
            return true;
        }

        /**
         * Static accessors let the permission flows read page and page_type for their tracking
         * params.
         */
        static String pageOf(PageInfo pageInfo) {
            return pageInfo.page;
        }

        static String pageTypeOf(PageInfo pageInfo) {
            return pageInfo.pageType;
        }
    }

}
