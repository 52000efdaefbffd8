/*
 * Orders download tasks by their status alone, so tasks with equal status compare as zero.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.mgr

import app.model.DownloadTaskInfo
import kotlin.comparisons.compareValues

class DownloadItemComparator<T> : Comparator<DownloadTaskInfo> {
    override fun compare(o1: DownloadTaskInfo, o2: DownloadTaskInfo): Int {
        // compareValues sorts a null status before any non-null status.
        return compareValues(o1.status, o2.status)
    }
}
