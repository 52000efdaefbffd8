/*
 * Router-provided object whose only state is a flag computed once, from AppInfo.tabIndex.
 */
package app.main

import com.torbedor.read.welriria.router.api.PvIProvider

object BTaskImpl : PvIProvider {

    private val enabledFlag: Boolean = AppInfo.tabIndex == 4
}
