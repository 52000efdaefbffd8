package com.torbedor.read.welriria.mine.api.provider

import java.io.Serializable

import org.json.JSONObject

interface PvProviderLoginCallback : Serializable {

    /**
     * Receives the login result; result may be null, so implementations must check it.
     */
    fun onLoginResult(result: JSONObject?)
}
