/*
 * Contract passed to PvBusinessBase, giving the Application and a watch-progress reporter.
 */
package app.libbase

import android.app.Application

interface PvBusinessDelegate {
    val appContext: Application

    fun reportProgress(collectionCode: String, videoSort: Int?, watchProgress: Long): Unit?
}
