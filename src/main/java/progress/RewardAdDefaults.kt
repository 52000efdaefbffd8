/*
 * Keeps a stub accessor on an MmkvStore object; it always returns null.
 */
package progress

import app.cache.MmkvStore

object RewardAdDefaults : MmkvStore() {
    val stub: RewardAdStub?
        get() = null
}
