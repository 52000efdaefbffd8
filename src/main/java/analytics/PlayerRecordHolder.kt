/*
 * Process-wide holder of one PvPlayerRecordData instance and a mutable cost value.
 */
package analytics

import com.torbedor.read.welriria.ixdatra.feed.impl.sls.PvPlayerRecordData

@Suppress("Unused")
internal object PlayerRecordHolder {

    val record: PvPlayerRecordData = PvPlayerRecordData()

    var cost: Long = 0

}
