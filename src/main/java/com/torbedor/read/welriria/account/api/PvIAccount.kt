package com.torbedor.read.welriria.account.api

import app.alvefen.AlveFenListener
import kotlinx.coroutines.flow.e
import org.json.JSONObject

/**
 * Obtained through requireAccount, which throws NullPointerException when the route yields no
 * PvIAccount.
 */
interface PvIAccount {

    enum class PvAccountStatus {
        NONE, VISIT, LOGIN, LOGOUT
    }

    fun getStatus(): PvAccountStatus
    fun getSessionToken(): String
    fun observeSession(): e<String>
    fun getUserId(): String
    fun getNickname(): String
    fun getName(): String
    fun isVisitor(): Boolean
    fun login(params: Map<String, String>)
    fun logout()
    suspend fun verifyLogin(): Boolean
    fun updateFromJson(json: JSONObject)
    fun addLoginListener(listener: AlveFenListener)
    fun removeLoginListener(listener: AlveFenListener)
    suspend fun clearAccount()
    fun resetAccount(destroy: Boolean)
}
