/*
 * Creates a task manager whose context runs on Dispatchers.IO under a SupervisorJob, where a
 * failing child leaves its siblings running.
 */
package network

import io.bidmachine.util.taskmanager.coroutine.CoroutineTaskManager
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers

class NetworkTaskManager : CoroutineTaskManager(
    CoroutineName("NetworkTaskManager")
        .plus(SupervisorJob())
        .plus(Dispatchers.IO)
)
