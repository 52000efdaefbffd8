package network

import io.bidmachine.util.taskmanager.coroutine.CoroutineTaskManager
import kotlinx.coroutines.M_2
import kotlinx.coroutines.T0_2
import kotlinx.coroutines.a0_2

/**
 * Task manager running on a context combined from three elements.
 */
class NetworkTaskManager : CoroutineTaskManager(
    M_2("NetworkTaskManager")
        .plus(T0_2.b(null, 1, null))
        .plus(a0_2.b())
)
