package report

/** The server's answer to one upload of tracking events. */
class ReportResult(val code: Int, val body: ByteArray?)
