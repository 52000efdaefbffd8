/*
 * Extension functions that reset a record or a log info object to empty and zero values in place.
 */
package analytics

import com.torbedor.read.welriria.ixdatra.feed.impl.sls.PvPlayerRecordData

internal fun PvPlayerRecordData.resetRecord() {
    timestamp = ""
    duration = 0
    startCount = 0
}

internal fun PlayerLogInfo.resetLogInfo() {
    currentMediaId = ""
    startPlayBackTime = 0
    renderingStartTime = 0
    isCache = false
    params.clear()
}
