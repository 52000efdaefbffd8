package app.tasks

import java.util.concurrent.Executor

/**
 * Runs [Runnable] immediately instead of being scheduled.
 */
internal object DirectExecutor : Executor {
    /**
     * The runnable executes on the calling thread before execute returns, with no thread switch.
     */
    override fun execute(r: Runnable) {
        r.run()
    }
}
