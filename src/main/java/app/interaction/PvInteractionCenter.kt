/*
 * Declares a router-provided center that keys status streams by target: observe returns a Flow of
 * statuses for one target, and update pushes a new status for it. Each Target subtype fixes its
 * own status type, so an episode-like target cannot be paired with a collect status. Because
 * Target and Status are sealed, the only implementations are the nested classes here. The statuses
 * are immutable data classes whose toggle returns a changed copy, and Defaults holds their
 * starting values with a count of -1.
 */
package app.interaction

import com.torbedor.read.welriria.router.api.PvIProvider

interface PvInteractionCenter : PvIProvider {

    fun <PvStatus : Status> observe(target: Target<in PvStatus>): kotlinx.coroutines.flow.Flow<PvStatus>

    fun <PvStatus : Status> update(
        target: Target<in PvStatus>,
        newStatus: PvStatus,
    )

    sealed interface Target<PvStatus : Status>

    sealed interface Status

    data class PvLordeRexEpisodeLikeTarget(
        val lordeRexId: String,
        val episodeOrder: Int,
    ) : Target<PvLordeRexEpisodeLikeStatus>

    data class PvLordeRexEpisodeLikeStatus(
        val status: Boolean,
        val count: Int,
        val formUser: Boolean = false,
    ) : Status {
        // Flips the status and moves the count by one, never below zero
        fun toggle(formUser: Boolean = true): PvLordeRexEpisodeLikeStatus {
            val count = count.coerceAtLeast(0)
            val existState = this.status
            val status = !existState

            // Example: status true with count 0 gives false and 0, while status false with count 4
            // gives true and 5.
            val newCount = if (existState) {
                (count - 1).coerceAtLeast(0)
            } else {
                count + 1
            }
            return copy(status = status, count = newCount, formUser = formUser)
        }
    }

    data class PvLordeRexCollectTarget(
        val lordeRexId: String,
    ) : Target<PvLordeRexCollectStatus>

    data class PvLordeRexCollectStatus(
        val status: Boolean,
        val count: Int,
        val formUser: Boolean = false,
    ) : Status {
        // Flips the status and moves the count by one, never below zero
        fun toggle(formUser: Boolean = true): PvLordeRexCollectStatus {
            val count = count.coerceAtLeast(0)
            val existState = this.status
            val status = !existState

            val newCount = if (existState) {
                (count - 1).coerceAtLeast(0)
            } else {
                count + 1
            }
            return copy(status = status, count = newCount, formUser = formUser)
        }
    }

    companion object Defaults {
        /**
         * A count of -1 is below any real count, and toggle clamps it to 0 first, so
         * episodeLikeDefault.toggle() gives status true, count 1 and formUser true.
         */
        val episodeLikeDefault = PvLordeRexEpisodeLikeStatus(false, count = -1)
        val collectDefault = PvLordeRexCollectStatus(false, count = -1)
    }
}
