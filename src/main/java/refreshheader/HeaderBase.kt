package refreshheader

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import refresh.PvRefreshLayout
import refresh.RefreshHeader

/**
 * Base of the app's refresh headers: the header is this view itself, and the layout's callbacks
 * do nothing until a subclass overrides them.
 */
open class HeaderBase @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), RefreshHeader {

    override val view: View
        get() = this

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {}

    override fun onStartAnimator(refreshLayout: PvRefreshLayout, height: Int, maxDragHeight: Int) {}

    override fun onFinish(refreshLayout: PvRefreshLayout, success: Boolean): Int = 0
}
