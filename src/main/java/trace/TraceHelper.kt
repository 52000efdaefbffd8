/*
 * Wraps android.os.Trace sections named "<target class>_<section>"; because isTraceEnabled returns
 * false, both calls do nothing.
 */
package trace

import android.os.Trace

object TraceHelper {

    private fun isTraceEnabled(): Boolean {
        return false
    }

    fun beginSection(target: Any, section: String) {
        if (isTraceEnabled()) {
            val traceName = "${target.javaClass.simpleName}_$section"
            Trace.beginSection(traceName)
        }
    }

    fun endSection() {
        if (isTraceEnabled()) {
            Trace.endSection()
        }
    }
}
