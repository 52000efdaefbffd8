/*
 * Builds the main entry Intent to MainActivity, carrying the chosen navigation index and an in-app
 * origin marker, and reports itself active only in the test environment.
 */
package app.main

import android.content.Context
import android.content.Intent
import app.ctx.MainEntryProvider
import com.torbedor.read.welriria.app.shortvideo.main.MainActivity

object MainCfgImpl : MainEntryProvider {

    override fun isActive(): Boolean = AppInfo.isTestEnv()


    override fun buildIntent(
        context: Context,
        navIndex: Int,
        flags: Int?,
    ): Intent {
        return Intent(
            context,
            MainActivity::class.java,
        ).apply {
            // NEW_TASK | CLEAR_TOP | SINGLE_TOP when no flags are given
            flags?.let { value -> setFlags(value) } ?: setFlags(872415232)
            // navIndex is stored as it is, with no range check here.
            putExtra("navPosition", navIndex)
            putExtra(
                "intent_from",
                "intent_from_in_app",
            )
        }
    }
}
