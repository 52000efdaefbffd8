/*
 * Global hook queried by the deep-link dispatcher before it routes each link.
 */
package com.torbedor.read.welriria.dispatcher

interface UpgradeHandler {
    companion object {
        var provider: UpgradeHandler? = null
    }
    fun isForceUpgrade(): Boolean
    fun prepareUpgrade()
}
