/*
 * Orders download items by the natural ordering of their task status, so sorting groups items
 * sharing a status together.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.detail

import com.torbedor.read.welriria.download.api.model.status
import app.download.model.DownloadItem

class DownloadTaskComparator : Comparator<DownloadItem> {

    override fun compare(
        o1: DownloadItem,
        o2: DownloadItem
    ): Int {
        val o1Status = o1.task.status()
        val o2Status = o2.task.status()
        return compareValues(o1Status, o2Status)
    }
}
