/*
 * Declares registration methods for nine event handlers. The progress handler receives a Long, the
 * completion handler takes no argument, and the rest receive the LordeRexEpisodeVodUI instance.
 */
package app.callback2

import app.unlock.LordeRexEpisodeVodUI

interface LifecycleCallbacks {
    fun setOnBind(block: (LordeRexEpisodeVodUI) -> Unit)
    fun setOnTouch(block: (LordeRexEpisodeVodUI) -> Unit)
    fun setOnComplete(block: () -> Unit)
    fun setOnLoad(block: (LordeRexEpisodeVodUI) -> Unit)
    fun setOnShow(block: (LordeRexEpisodeVodUI) -> Unit)
    fun setOnUpdate(block: (LordeRexEpisodeVodUI) -> Unit)
    fun setOnProgress(block: (Long) -> Unit)
    fun setOnRecycle(block: (LordeRexEpisodeVodUI) -> Unit)
    fun setOnDismiss(block: (LordeRexEpisodeVodUI) -> Unit)
}
