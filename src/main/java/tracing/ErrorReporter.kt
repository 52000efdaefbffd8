package tracing

/**
 * Base of the technical ("rd") trace events. Each event passes its event name; its own fields are
 * what the listener sends. Until a listener is set (TechTracker does it at start), reports are
 * dropped.
 */
abstract class ErrorReporter(@Transient private val taskId: String) {

    fun eventName(): String = taskId

    fun report(isEndTrace: Boolean = false) = Companion.report(this, isEndTrace)

    interface TraceListener {
        fun onTraceReport(abstractTrace: ErrorReporter, isEndTrace: Boolean)
    }

    class Reporter internal constructor() {
        @Volatile
        private var listener: TraceListener? = null

        fun setTraceListener(listener: TraceListener) {
            this.listener = listener
        }

        fun report(trace: ErrorReporter, isEndTrace: Boolean = false) {
            listener?.onTraceReport(trace, isEndTrace)
        }
    }

    companion object {
        val reporter = Reporter()

        fun report(trace: ErrorReporter, isEndTrace: Boolean = false) = reporter.report(trace, isEndTrace)
    }
}
