/*
 * Declares a router-resolved configuration contract for a mine card and entry, mixing Flow and
 * LiveData observers with plain getters, a suspending load and reset.
 */
package account

import androidx.lifecycle.LiveData
import com.torbedor.read.welriria.router.api.PvIProvider
import kotlinx.coroutines.flow.Flow

interface MineCfgProvider:PvIProvider {
        fun observeLoginEnabled(): Flow<Boolean>

        fun observeVipEnabled(): Flow<Boolean>


        fun getCardTitle(): String

        fun getCardSubtitle(): String
        fun getCardIcon(): String

        fun setCardVisible(value: Boolean)


        /**
         * This is the only member with a default body, so implementations may keep this literal.
         */
        fun getEntryTitle(): String = "mine"

        fun getButtonText(): String

        fun getUnreadCount(): LiveData<Int>

        suspend fun load()

        fun reset()
    }
