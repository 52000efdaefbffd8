/*
 * Orders cached push messages by receivedTime ascending, so older messages come first.
 */
package com.torbedor.read.welriria.push.impl

import app.push.PushMessageEntity

// 按接收时间正序
class ReceivedTimeComparator : Comparator<PushMessageEntity> {
    /**
     * compareValues treats a null as less than any non-null value.
     */
    override fun compare(first: PushMessageEntity, second: PushMessageEntity): Int {
        return compareValues(first.receivedTime, second.receivedTime)
    }
}
