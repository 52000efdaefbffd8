/*
 * Adapts Logger onto a_2. Each call uses the untagged a_2 method when subTag is null and the
 * tagged one otherwise, passing a lambda that builds the text. The private helpers only invoke
 * messageBuilder, so the message is built only if and when a_2 runs that lambda.
 */
package app.logging

import logging.Logger
import io.bidmachine.core.a_2

class LogDelegate : Logger{

    override fun logDebug(subTag: Any?, messageBuilder: () -> String) {
        if (subTag == null) {
            a_2.a {
                buildDebugMessage(messageBuilder)
            }
        } else {
            a_2.b(subTag) {
                buildDebugSubTagMessage(messageBuilder)
            }
        }
    }

    private fun buildDebugMessage(messageBuilder: () -> String): String {
        return messageBuilder()
    }

    private fun buildDebugSubTagMessage(messageBuilder: () -> String): String {
        return messageBuilder()
    }

    /**
     * Uses the same null-subTag routing as logDebug, with k and l in place of a and b.
     */
    override fun logInfo(subTag: Any?, messageBuilder: () -> String) {
        if (subTag == null) {
            a_2.k {
                buildInfoMessage(messageBuilder)
            }
        } else {
            a_2.l(subTag) {
                buildInfoSubTagMessage(messageBuilder)
            }
        }
    }

    private fun buildInfoMessage(messageBuilder: () -> String): String {
        return messageBuilder()
    }

    private fun buildInfoSubTagMessage(messageBuilder: () -> String): String {
        return messageBuilder()
    }

}
