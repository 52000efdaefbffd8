/*
 * Builds the Room database once, on the first getDatabase call. Its file name comes from the
 * config provider's button text, or "mine" when no provider exists.
 */
package app.storage

import androidx.room.Room
import app.AppLaunchInfo
import account.MineCfgProviderAccess
import com.torbedor.read.welriria.mine.db.PvRoomDb

object RoomDbProvider {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls build only one instance.
     */
    private val databaseLazy : Lazy<PvRoomDb> = lazy { createDatabase() }

    private fun createDatabase() : PvRoomDb {
        val roomDbName = AppLaunchInfo.getApplication()
        val name = MineCfgProviderAccess.getMineCfgProviderOrNull()?.getButtonText() ?: "mine"

        return Room.databaseBuilder(roomDbName, PvRoomDb::class.java, name).build()
    }

    fun getDatabase() : PvRoomDb {
        return databaseLazy.value
    }
}
