/*
 * Router-provided contract that builds an Intent for the main entry at a given navigation index,
 * with optional flags.
 */
package app.ctx

import android.content.Context
import android.content.Intent
import com.torbedor.read.welriria.router.api.PvIProvider

interface MainEntryProvider : PvIProvider {

    fun buildIntent(context: Context, navIndex: Int, flags: Int?): Intent
    fun isActive(): Boolean
}
