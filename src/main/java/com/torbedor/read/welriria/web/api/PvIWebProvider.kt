/*
 * Declares what web pages need from the host app: sign-in state and user info, the H5 host and
 * scheme, URL handling, request signing and interception, a confirm dialog and a retry hook.
 * openUrl, openWebPage and createWeb are defaults that all go through startToH5, each with fixed
 * values for the arguments it does not take. get() looks the implementation up through insOrNull
 * under the router path, so callers must handle its nullable result.
 */
package com.torbedor.read.welriria.web.api

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull
import org.json.JSONObject

/**
 * What the web pages ask of the host app; the app's provider is registered at
 * "/main/common_web/provider/".
 */
interface PvIWebProvider : PvIProvider {

    fun isLoggedIn(): Boolean

    fun getH5Host(): String

    fun showConfirmDialog(click: (Int) -> Unit)

    fun processUrl(utl: String)

    fun getUserInfo(): JSONObject

    fun startToH5(
        url: String,
        title: String?,
        showToolBar: Boolean,
        postData: String?,
        context: Context?,
        bundle: Bundle?
    )

    fun getScheme(): String

    fun webRetryClick(callback: (Boolean) -> Unit)

    fun signParams(
        path: String,
        queryParams: Map<String, String>?,
        postBody: String?,
        isEva: Boolean
    ): Map<String, String>

    fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?,
        url: String?,
    ): WebResourceResponse?

    /** Opens url in the in-app web page. */
    fun openUrl(url: String, title: String?, showToolBar: Boolean) =
        startToH5(url, title, showToolBar, null, null, null)

    /** A full-screen page has no toolbar. */
    fun openWebPage(url: String, fullScreen: Boolean) =
        startToH5(url, null, !fullScreen, null, null, null)

    /**
     * The activity is passed as the context and the toolbar is shown; the title, post data and
     * bundle stay null.
     */
    fun createWeb(url: String, activity: Activity) =
        startToH5(url, null, true, null, activity, null)

    /**
     * The login result may be null, so implementations must check it before reading fields.
     */
    interface PvProviderLoginCallback {
        fun onLoginResult(result: JSONObject?)
    }

    companion object {
        /**
         * Each call repeats the lookup by interface and path; nothing is cached here.
         */
        fun get(): PvIWebProvider? = insOrNull(PvIWebProvider::class, "/main/common_web/provider/")
    }
}
