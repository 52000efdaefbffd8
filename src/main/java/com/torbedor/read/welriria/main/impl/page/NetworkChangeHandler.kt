/*
 * Clears the current account, swallowing any Throwable, including one from requireAccount.
 */
package com.torbedor.read.welriria.main.impl.page

import com.torbedor.read.welriria.account.api.requireAccount

class NetworkChangeHandler {
    suspend operator fun invoke() {
        try {
            requireAccount().clearAccount()
        } catch (_: Throwable) {
        }
    }
}
