package app.state

import android.view.View

/**
 * Watches a page's root view: while resumed, a tap on the root runs the action listener; paused or
 * stopped, taps do nothing.
 */
class StateLayout private constructor(root: View) {

    private var resumed = false
    private var action: (() -> Unit)? = null

    init {
        root.setOnClickListener { if (resumed) action?.invoke() }
    }

    fun setOnActionListener(listener: () -> Unit) {
        action = listener
    }

    fun resume() {
        resumed = true
    }

    fun pause() {
        resumed = false
    }

    fun stop() {
        resumed = false
    }

    companion object {
        fun wrap(root: View): StateLayout = StateLayout(root)
    }
}
