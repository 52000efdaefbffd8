/*
 * NestedScrollView that tells registered listeners when a nested scroll starts (state 0) and stops
 * (state 1).
 */
package app.refresh.view

import androidx.core.widget.NestedScrollView

internal class ObservableNestedScrollView(context: android.content.Context, attrs: android.util.AttributeSet? = null) : NestedScrollView(context, attrs) {

    private var listeners = ArrayList<PvListener>()

    abstract class PvListener {

        open fun onScrollStateChanged(
            scrollView: ObservableNestedScrollView,
            scrollState: Int
        ) {

        }
    }

    fun addListener(listener: PvListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PvListener) {
        listeners.remove(listener)
    }

    override fun startNestedScroll(axes: Int, type: Int): Boolean {
        // Sent before super for every start call of any scroll type, so listeners may see repeated
        // 0 states; the type itself is not passed on.
        listeners.forEach {
            it.onScrollStateChanged(this, 0)
        }
        return super.startNestedScroll(axes, type)
    }

    override fun stopNestedScroll(type: Int) {
        // The stop is reported only after super finishes.
        super.stopNestedScroll(type)
        listeners.forEach {
            it.onScrollStateChanged(this, 1)
        }
    }

    companion object
}
