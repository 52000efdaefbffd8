/*
 * Declares a runner that takes blocks plainly, with a Boolean argument, or as final.
 */
package app.download.model

interface ActionRunner {
    fun runAction(block: () -> Unit)
    fun runWithFlag(block: (Boolean) -> Unit)
    fun runFinal(block: () -> Unit)
}
