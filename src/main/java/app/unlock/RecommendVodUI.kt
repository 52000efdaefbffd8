/*
 * Wraps a recommended PvLordeRex with formLordeRexId; uuid comes from Identifiable's delegate, not
 * from these fields.
 */
package app.unlock

import app.identity2.Identifiable
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

data class RecommendVodUI(
    val lordeRex: PvLordeRex,
    val formLordeRexId: String
) : Identifiable {
    override val uuid: String by Identifiable.createUuidDelegate()

    override fun toString(): String =
        "PvLordeRexRecommendVodUI(lordeRex=$lordeRex, formLordeRexId=$formLordeRexId)"
}
