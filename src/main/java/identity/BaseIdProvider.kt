/*
 * Base KeyProvider that takes its key from the constructor and holds a private Mutex.
 */
package identity

import kotlinx.coroutines.sync.Mutex

internal abstract class BaseIdProvider(override val key: String) : KeyProvider {

    private val mutex = Mutex()
}
