/*
 * Backs an offer-wall web page with methods JavaScript can call on a PvDWebView. initUser returns
 * JSON with the configured IDs, the encrypted account name, header-derived locale values, an extra
 * blob, a timestamp and an MD5 sign over all of them. closePage finishes the host Activity.
 * openBrowser opens http or https links externally or as an in-app H5 page. The host's URL query
 * is read only when page is a BaseWebActivity.
 */
package com.torbedor.read.welriria.incentive.web.business.firefly

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import androidx.annotation.Keep
import app.ActivityStack
import app.net.http.getHttp
import app.tapjoy.TapjoyUserIdManager
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.util.UrlParams
import com.torbedor.read.welriria.web.dsbridge.PvDWebView
import com.torbedor.read.welriria.web.ui.BaseWebActivity
import java.net.URL
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject
import renvilin.BaseWebViewClient
import renvilin.WebProviderFinder

@Keep
class PvOfferwallBridge(val page: Any,
            val webView: PvDWebView) : BaseWebViewClient {

    /**
     * These constants feed initUser and makeSign: the appId and placementId fields, the AES key
     * for the user ID, and the value appended before hashing.
     */
    companion object {
        const val AES_KEY = "YOUR_AES_KEY"
        const val offerWallPlacementId = "YOUR_PLACEMENT_ID";

        const val offerWallChannel = "YOUR_APP_ID";
        const val offerWallSecret = "YOUR_OFFERWALL_SECRET"

        const val fireflyUrl = "https://gifts.fireflyplus.com/firefly-wall/"

    }

    @JavascriptInterface
    fun closePage(req: String) {
        try {
            // The page field is only trimmed and logged. A missing field or malformed JSON throws
            // JSONException, which is printed, and nothing closes.
            val ret = JSONObject(req).get("page").toString().trim { it <= ' ' }
            PvLOG.logVerbose("PvOfferwallBridge", "closePage $ret")

            // A page that is not an Activity is ignored.
            when (val activity = page) {
                is Activity -> {
                    activity.finish()
                }
            }


        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun fixLan(): String{
        var lan = ""
        // Maps zh to zh-CN and zh-tw to zh-TW. Any other p36 value passes through unchanged, and a
        // missing header gives an empty string.
        when (getHttp().getHeader("p36")?: "") {
            "zh" -> {
                lan = "zh-CN"
            }
            "zh-tw" -> {
                lan = "zh-TW"
            }
            else -> {
                lan = getHttp().getHeader("p36") ?: ""
            }
        }

        return lan
    }

    @JavascriptInterface
    fun initUser():String? {
        try {
            var param = JSONObject()

            param.put("appId", offerWallChannel)
            param.put("placementId", offerWallPlacementId)
            param.put("userId", TapjoyUserIdManager.encryptAes(requireAccount().name, AES_KEY))
            param.put("language", fixLan())
            param.put("countryCode", getHttp().getHeader("p38") ?: "")
            param.put("extra", makeExtra())
            param.put("time", System.currentTimeMillis())
            // sign is computed last, so it covers every other field but not itself.
            param.put("sign", makeSign(param))

            Log.v("PvOfferwallBridge", "initUser response " + param.toString())
            return param.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }
    }

    fun makeExtra(): String {
        var param = JSONObject()
        param.put("p2", getHttp().getHeader("p2") ?: "")
        param.put("p3", getHttp().getHeader("p3") ?: "")
        param.put("p4", getHttp().getHeader("p4") ?: "")
        param.put("p25", getHttp().getHeader("p25") ?: "")
        param.put("p29", getHttp().getHeader("p29") ?: "")
        param.put("p42", getHttp().getHeader("p42") ?: "")

        val baseActivity = page as? BaseWebActivity
        // If page is not a BaseWebActivity or its URL does not parse, queryMap stays null and the
        // extra holds only the six header values.
        val queryMap = runCatching { UrlParams.parse(URL(baseActivity?.url).query) }.getOrNull()
        queryMap?.let {
            val taskId = queryMap["task_id"]
            taskId?.let {
                param.put("task_id", taskId)
            }

            val loginDay = queryMap["gift_day"]
            loginDay?.let {
                param.put("gift_day", loginDay)
            }

            // A new random reward_id is added on every call where the query was parsed, even when
            // task_id and gift_day are absent.
            param.put("reward_id", UUID.randomUUID().toString())
        }

        // The result is returned as a JSON string, so initUser stores extra as a string value
        // rather than a nested object.
        return param.toString()
    }

    fun makeSign(data: JSONObject): String? {

        try {
            var paramsList = ArrayList<String>()

            val keys = data.keys()

            while (keys.hasNext()) {
                paramsList.add(keys.next()) // appId & ...
            }

            // sort params
            paramsList.sortWith(Comparator.naturalOrder())

            // change to string format splicing -> p1=1&p2=2&p3=3...
            var paramsToSign = StringBuilder()

            // Keys are sorted in case-sensitive String order and joined as key=value with &, and
            // values are not encoded. For example, {time: 5, appId: a} gives appId=a&time=5, which
            // is then hashed with offerWallSecret appended.
            for (i in paramsList.indices) {
                if (i == 0) {
                    paramsToSign = StringBuilder(paramsList[i] + "=" + data[paramsList[i]])
                } else {
                    paramsToSign.append("&")
                    paramsToSign.append(paramsList[i])
                    paramsToSign.append("=")
                    paramsToSign.append(data[paramsList[i]])
                }
            }

            val sign = md5(paramsToSign.toString() + offerWallSecret)
            PvLOG.logVerbose("PvOfferwallBridge", "param to sign " + "$paramsToSign" + " -> sign $sign")

            return md5(paramsToSign.toString() + offerWallSecret)

        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }
    }

    fun md5(string: String): String {
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(string.toByteArray())
            val d = digest.digest()
            val sb = StringBuilder()
            for (b in d) {
                // Masking with 0xFF maps a signed byte into 0..255, so -1 becomes ff. A single hex
                // digit such as a is padded to 0a, which gives 32 hex characters in all.
                val hex = Integer.toHexString(0xFF and b.toInt())
                if (hex.length == 1) sb.append("0").append(hex)
                else
                    sb.append(hex)
            }
            return sb.toString().lowercase(Locale.getDefault())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    @JavascriptInterface
    fun openBrowser(req: String) {
        try {
            Log.v("PvOfferwallBridge", "openBrowser response $req")

            val openUrl = JSONObject(req).get("openUrl").toString().trim { it <= ' ' }
            Log.v("PvOfferwallBridge", "openBrowser $openUrl")
            // Only http and https addresses are opened, in the browser or in-app.
            if (!URLUtil.isNetworkUrl(openUrl)) return

            val baseActivity = page as? BaseWebActivity
            // open_mode is read from the host page's URL query, not from the requested link.
            val queryMap = baseActivity?.let { runCatching { UrlParams.parse(URL(it.url).query) }.getOrNull() }

            val openMode = queryMap?.get("open_mode")
            if (openMode == "external") {
                val uri: Uri = Uri.parse(openUrl)
                val intent: Intent = Intent(Intent.ACTION_VIEW, uri)
                val context: Context? = webView.context
                // With no context, an external request falls through to the in-app H5 page.
                if (context != null) {
                    context.startActivity(intent)
                    return
                }
            }

            WebProviderFinder.requireWebProvider().startToH5(
                openUrl,
                "",
                true,
                null,
                ActivityStack.getInstance().topActivity,
                null
            )

        } catch (e: Exception) {
            // Any exception, such as no app handling the ACTION_VIEW intent, is printed and
            // swallowed.
            e.printStackTrace()
        }
    }
}
