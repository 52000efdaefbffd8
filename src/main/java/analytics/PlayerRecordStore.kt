/*
 * Keeps one PvPlayerRecordData in MMKV under a fixed id and key. An in-memory copy lets later
 * reads skip decoding.
 */
package analytics

import com.tencent.mmkv.MMKV
import com.torbedor.read.welriria.ixdatra.feed.impl.sls.PvPlayerRecordData

internal object PlayerRecordStore {

    private var record: PvPlayerRecordData? = null

    fun clearRecord() {
        MMKV.mmkvWithID("player_record_data", 0).encode("player_record_data", PvPlayerRecordData().also { record = it })
    }

    fun getRecord(): PvPlayerRecordData? {
        if (record != null) return record
        // If decoding yields null, the cache stays null and the next call reads MMKV again.
        return MMKV.mmkvWithID("player_record_data", 0).decodeParcelable("player_record_data", PvPlayerRecordData::class.java).also { record = it }
    }

    fun saveRecord(value: PvPlayerRecordData) {
        // MergeRecord changes value in place, so the object encoded next already holds the totals.
        // For example, stored values of 100 and 2 plus a new value of 30 and 1 save 130 and 3.
        record = mergeRecord(value)
        MMKV.mmkvWithID("player_record_data", 0).encode("player_record_data", value)
    }

    /**
     * Adds the stored duration and start count to [value] and returns it.
     */
    fun mergeRecord(value: PvPlayerRecordData): PvPlayerRecordData {
        val old = getRecord()
        value.duration += old?.duration ?: 0L
        value.startCount += old?.startCount ?: 0
        return value
    }


}
