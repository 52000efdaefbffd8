/*
 * Describes a host application's package, name, route, tab index and login state, and opens it
 * with string parameters.
 */
package app.host

import org.jetbrains.annotations.NotNull

interface HostApp {

    val packageName: String

    val appName: String

    val routeName: String

    val tabIndex: Int

    val isLoggedIn: Boolean

    fun open(@NotNull params: MutableMap<String, String>)

}
