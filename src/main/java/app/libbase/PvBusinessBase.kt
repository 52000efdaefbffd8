/*
 * Holds the single PvBusinessDelegate for the app. setImpl stores it and registers its Application
 * with ForegroundMonitor, while reset clears it; both return the object so calls can be chained.
 */
package app.libbase

import app.ForegroundMonitor

object PvBusinessBase {
    private const val TAG = "PvLibBusinessBase"

    private var impl: PvBusinessDelegate? = null
    fun reset(): PvBusinessBase {
        impl = null
        return this
    }

    fun getImpl(): PvBusinessDelegate? {
        return impl
    }

    fun setImpl(impl: PvBusinessDelegate): PvBusinessBase {
        this.impl = impl
        ForegroundMonitor.getInstance().registerLifecycle(impl.appContext)
        return this
    }
}
