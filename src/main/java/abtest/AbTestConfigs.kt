package abtest

import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest

/**
 * The key each AB test is asked for and stored under: its enum name.
 */
object AbTestConfigs {

    fun abTestValues(): Map<PvABTest, String> = PvABTest.values().associateWith { it.name }

    /** The notification-permission dialog test alone. */
    fun notifyAbTestValues(): Map<PvABTest, String> =
        abTestValues().filterKeys { it == PvABTest.NotifyPermissionDialog }
}
