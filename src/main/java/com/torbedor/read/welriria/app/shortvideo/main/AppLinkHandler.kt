/*
 * Turns an incoming VIEW intent whose data is an https URI on the expected host into a route by
 * passing the URI's target query parameter to PvRouteDispatcher.dispatch. isValidAppLink sits in
 * the companion object, so it can be called without an instance.
 */
package com.torbedor.read.welriria.app.shortvideo.main

import android.content.Intent
import android.net.Uri

import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher

class AppLinkHandler {
    
    fun handleAppLink(intent: Intent) {
        PvLOG.logDebug("AppLink", "handleAppLink : " + intent)
        val action = intent.action
        // An intent without data stops here, after only the first log line.
        val appLinkData = intent.data ?: return
        
        if (Intent.ACTION_VIEW == action && isValidAppLink(appLinkData)) {
            val target = appLinkData.getQueryParameter("target")
            target?.let {
                PvLOG.logDebug("AppLink", "handleAppLink target = $target")
                PvRouteDispatcher.dispatch(it)
            }
        }
    }

    companion object {
        /**
         * 校验是否为 App Link
         */
        fun isValidAppLink(appLinkData: Uri): Boolean {
            // Scheme and host must match exactly, so http or any other host, including subdomains,
            // returns false.
            return appLinkData.scheme == "https"
                    && appLinkData.host == "www.app-link.example"
        }
    }
}
