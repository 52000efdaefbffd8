/*
 * Listener told when account status changes to login, logout or register.
 */
package com.torbedor.read.welriria.account.api

interface PvIAccountStatusListener {
    enum class PvStatusChangeEvent {LOGIN, LOGOUT, REGISTER}
    fun onStatusChanged(event: PvStatusChangeEvent)
}
