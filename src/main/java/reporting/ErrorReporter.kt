package reporting

/** The trace event base, which lives in tracing. */
typealias ErrorReporter = tracing.ErrorReporter
