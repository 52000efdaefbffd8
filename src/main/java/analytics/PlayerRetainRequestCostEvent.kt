/*
 * Event that Gson writes with lordeRexId under play_id and with cost. A fixed task string goes to
 * the ErrorReporter constructor. Equality and hashing combine the id and the cost.
 */
package analytics

import com.google.gson.annotations.SerializedName

import tracking.ErrorReporter

/**
 * 挽留请求接口耗时
 *
 */
internal class PlayerRetainRequestCostEvent(
    @SerializedName("play_id")
    private val lordeRexId: String,
    @SerializedName("cost")
    private var cost: Long,
) : ErrorReporter("task_rd_tech_player_retain_request_cost") {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlayerRetainRequestCostEvent) return false

        if (lordeRexId != other.lordeRexId) return false
        if (cost != other.cost) return false

        return true
    }

    override fun hashCode(): Int {
        var result = lordeRexId.hashCode()
        // Cost is a var, so changing it after hashing alters hashCode.
        result = 31 * result + cost.hashCode()
        return result
    }

    override fun toString(): String {
        return "PvPlayerRetainRequestCost(lordeRexId=$lordeRexId, cost=$cost)"
    }

}
