/*
 * Declares the operations a page can invoke through the bridge. Some return their answer directly
 * as a JSONObject, String or Object. The others take a DsCallback and reply through it, so their
 * result can arrive after the call returns. Every method takes the page's message as an untyped
 * Object and leaves parsing to the implementation.
 */
package app.ads;

import com.torbedor.read.welriria.web.dsbridge.DsCallback;

import org.json.JSONObject;

/** The calls a web page makes to the app through the JS bridge (DramaPayJsBridge). */
public interface BidMetadata {
    /**
     * The JSONObject it returns is the reply itself; no callback is involved.
     */
    JSONObject navigateTo(Object msg);

    String getOriginPageInfo(Object msg);

    void setOriginPageInfo(Object msg);

    String getSensorsData(Object msg);

    Object getSignHeader(Object msg);

    void goBack(Object msg, DsCallback<Object> handler);

    JSONObject hasPermission(Object msg);

    JSONObject jumpToThirdPartyApp(Object msg);

    void allowQuitBySwipeScreen(Object msg);

    void registerLifeCycle(Object msg, DsCallback<Object> callback);

    void getStatusBarHeight(Object msg, DsCallback<Object> callback);

    void saveActionId(Object msg);

    void getWatchHistory(Object msg, DsCallback<Object> callback);

    void openBrowser(Object msg);

    void openPointsWall(Object msg, DsCallback<Object> callback);

    void getLocalPrice(Object params, DsCallback<Object> handler);

    void pay(Object msg, DsCallback<Object> handler);

    void requestPermission(Object msg, DsCallback<Object> handler);

    void watchAd(Object msg, DsCallback<Object> callback);
}
