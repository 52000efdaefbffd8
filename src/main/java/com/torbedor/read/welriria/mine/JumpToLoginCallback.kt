/*
 * Forwards a login result to the wrapped callback and then calls PvLoginActivity.register with
 * null; loginCallback must be assigned before any result arrives.
 */
package com.torbedor.read.welriria.mine

import com.torbedor.read.welriria.mine.api.provider.PvProviderLoginCallback
import com.torbedor.read.welriria.mine.ui.activity.login.PvLoginActivity
import org.json.JSONObject

class JumpToLoginCallback : PvProviderLoginCallback {
    lateinit var loginCallback: PvProviderLoginCallback


    override fun onLoginResult(result: JSONObject?) {
        loginCallback.onLoginResult(result)
        PvLoginActivity.register(null)
    }
}
