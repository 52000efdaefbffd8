/*
 * A WebView that exposes one entry point, _dsbridge.call, and dispatches each call by reflection
 * to a registered object's @JavascriptInterface method. The method name is split on its last dot
 * into namespace and name. Every call returns a JSON string whose code is 0 when a method ran and
 * -1 otherwise. Asynchronous answers come later as a script that calls the page's callback
 * function, run on the main thread.
 */
package com.torbedor.read.welriria.web.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView whose pages call the app's objects: a page calls
 * {@code _dsbridge.call("namespace.method", "{\"data\":..., \"_dscbstub\":\"cb\"}")}. A method taking
 * () or (Object) answers at once; a method taking (Object, DsCallback) answers later through the page's
 * callback function named by _dscbstub.
 */
public class PvDWebView extends WebView {
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PvDWebView(Context context) {
        super(context);
        // Only this one object is registered with the WebView; every registered namespace is
        // reached through it.
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String methodName, String argStr) {
                return PvDWebView.this.call(methodName, argStr);
            }
        }, "_dsbridge");
    }

    /**
     * A null namespace becomes the empty one used by dotless names; a null object is ignored, and
     * a second object under the same namespace replaces the first.
     */
    public void addJavascriptObject(Object object, String namespace) {
        if (namespace == null) namespace = "";
        if (object != null) javaScriptNamespaceInterfaces.put(namespace, object);
    }

    String call(String methodName, String argStr) {
        JSONObject ret = new JSONObject();
        try {
            // For "ui.toast" the namespace is "ui" and the name "toast"; for "a.b.c" the namespace
            // is "a.b"; for "toast" it is "" and the name is the whole string.
            int dot = methodName.lastIndexOf('.');
            String namespace = dot < 0 ? "" : methodName.substring(0, dot);
            String name = methodName.substring(dot + 1);
            Object target = javaScriptNamespaceInterfaces.get(namespace);
            // The code starts at -1, so an unknown namespace, no matching method or any exception
            // below all answer {"code":-1}.
            ret.put("code", -1);
            if (target == null) return ret.toString();
            JSONObject args = new JSONObject(argStr == null || argStr.isEmpty() ? "{}" : argStr);
            Object data = args.opt("data");
            // Without _dscbstub the callback is null and asynchronous answers are dropped.
            final String callback = args.optString("_dscbstub", null);
            // Methods are tried in getMethods order; the first one with a usable parameter list
            // wins, and methods with any other parameter list are skipped.
            for (Method method : target.getClass().getMethods()) {
                if (!method.getName().equals(name) || !method.isAnnotationPresent(JavascriptInterface.class)) continue;
                Class<?>[] types = method.getParameterTypes();
                if (types.length == 2 && types[1] == DsCallback.class) {
                    method.invoke(target, data, new DsCallback<Object>() {
                        @Override
                        public void respond(Object value) {
                            if (callback == null) return;
                            // The value is turned into a string and quoted, so value 5 with stub
                            // "cb" runs cb("5").
                            String script = callback + "(" + JSONObject.quote(String.valueOf(value)) + ")";
                            // Bridge calls arrive off the main thread, while evaluateJavascript
                            // must run on it, hence the post.
                            mainHandler.post(() -> evaluateJavascript(script, null));
                        }
                    });
                    // An asynchronous call reports success at once; its result arrives only
                    // through respond.
                    ret.put("code", 0);
                    return ret.toString();
                }
                if (types.length <= 1) {
                    ret.put("code", 0);
                    ret.put("data", types.length == 0 ? method.invoke(target) : method.invoke(target, data));
                    return ret.toString();
                }
            }
        } catch (Exception ignored) {
        }
        return ret.toString();
    }
}
