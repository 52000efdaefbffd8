/*
 * Stores one optional handler per lifecycle event so other code can read and invoke them later.
 * Each property's setter is private, so handlers can only be assigned through the interface
 * methods below.
 */
package app.callback2

import app.unlock.LordeRexEpisodeVodUI

class CallbackHolder : LifecycleCallbacks {
    /**
     * Each handler stays null until its setter is called, so callers must null-check before
     * invoking it.
     */
    var onDismiss: ((LordeRexEpisodeVodUI) -> Unit)? = null
        private set
    var onShow: ((LordeRexEpisodeVodUI) -> Unit)? = null
        private set
    var onLoad: ((LordeRexEpisodeVodUI) -> Unit)? = null
        private set
    var onUpdate: ((LordeRexEpisodeVodUI) -> Unit)? = null
        private set
    var onBind: ((LordeRexEpisodeVodUI) -> Unit)? = null
        private set
    var onRecycle: ((LordeRexEpisodeVodUI) -> Unit)? = null
        private set
    /**
     * Unlike the other handlers, onProgress receives a Long rather than the UI object, and
     * onComplete takes no argument.
     */
    var onProgress: ((Long) -> Unit)? = null
        private set
    var onComplete: (() -> Unit)? = null
        private set
    var onTouch: ((LordeRexEpisodeVodUI) -> Unit)? = null
        private set

    /**
     * Each setter replaces any previously registered handler, so only the last one assigned for an
     * event is kept and earlier ones are dropped without notice.
     */
    override fun setOnBind(block: (LordeRexEpisodeVodUI) -> Unit) {
        onBind = block
    }

    override fun setOnTouch(block: (LordeRexEpisodeVodUI) -> Unit) {
        onTouch = block
    }

    override fun setOnComplete(block: () -> Unit) {
        onComplete = block
    }

    override fun setOnLoad(block: (LordeRexEpisodeVodUI) -> Unit) {
        onLoad = block
    }

    override fun setOnShow(block: (LordeRexEpisodeVodUI) -> Unit) {
        onShow = block
    }

    override fun setOnUpdate(block: (LordeRexEpisodeVodUI) -> Unit) {
        onUpdate = block
    }

    override fun setOnProgress(block: (Long) -> Unit) {
        onProgress = block
    }

    override fun setOnRecycle(block: (LordeRexEpisodeVodUI) -> Unit) {
        onRecycle = block
    }

    override fun setOnDismiss(block: (LordeRexEpisodeVodUI) -> Unit) {
        onDismiss = block
    }
}
