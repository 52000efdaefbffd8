/*
 * Holds a library-internal debug switch that starts off and is turned on through a static call.
 */
package app.debug

import androidx.annotation.RestrictTo
import kotlin.jvm.JvmStatic

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object DebugFlags {

    private var enabled = false
    private val tag: String? = DebugFlags::class.java.canonicalName

    @JvmStatic
    fun enable() {
        enabled = true
    }
}
