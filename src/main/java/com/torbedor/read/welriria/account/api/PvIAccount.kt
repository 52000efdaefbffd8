/*
 * Contract for the account session: status, session token and user identity, a Flow of session
 * values, login from parameters, JSON updates, logout, clearing and reset, plus login listeners
 * that callers add and remove.
 */
package com.torbedor.read.welriria.account.api

import app.alvefen.AlveFenListener
import kotlinx.coroutines.flow.Flow
import org.json.JSONObject

interface PvIAccount {

    enum class PvAccountStatus {
        NONE, VISIT, LOGIN, LOGOUT
    }

    val status: PvAccountStatus
    val sessionToken: String
    fun observeSession(): Flow<String>
    val userId: String
    val nickname: String
    val name: String
    fun isVisitor(): Boolean
    fun login(params: MutableMap<String, String>)
    fun logout()
    suspend fun verifyLogin(): Boolean
    fun updateFromJson(json: JSONObject)
    fun addLoginListener(listener: AlveFenListener)
    fun removeLoginListener(listener: AlveFenListener)
    suspend fun clearAccount()
    fun resetAccount(destroy: Boolean)
}
