package app.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * `await()` prevents further execution until the Task completes.
 * If the task completes successfully, the value of the task will be returned.
 * Otherwise, the exception will be thrown.
 *
 * @return the value of the task if it completes successfully
 */
suspend fun <T> Task<T>.await(): T {
    return awaitInternal(this, null)
}

private suspend fun <T> awaitInternal(
    task: Task<T>,
    cancellationTokenSource: CancellationTokenSource?
): T {
    // A finished task is answered without suspending; its exception is checked before isCanceled,
    // so a failure always wins over cancellation.
    if (task.isComplete) {
        task.exception?.let { e ->
            // If the task failed, propagate the failure
            throw e
        }
        if (!task.isCanceled) {
            // If the task succeeded, return the result
            return task.result
        }
        throw CancellationException("Task $task was cancelled normally.")
    }

    return suspendCancellableCoroutine { cont ->
        fun onComplete(task: Task<T>) {
            task.exception?.also { e ->
                cont.resumeWithException(e)
            } ?: if (task.isCanceled) {
                // Cancelling the continuation makes the caller see a CancellationException instead
                // of a result.
                cont.cancel()
            } else {
                cont.resume(task.result)
            }
        }

        // DirectExecutor resumes the continuation on whichever thread completes the task.
        task.addOnCompleteListener(DirectExecutor) {
            onComplete(it)
        }
        // await() passes null, so cancelling the coroutine leaves the task running.
        if (cancellationTokenSource != null) {
            cont.invokeOnCancellation {
                cancellationTokenSource.cancel()
            }
        }
    }
}
