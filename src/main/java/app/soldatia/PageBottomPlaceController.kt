/*
 * Block that returns the given refresh layout as its view, sized to fill its parent, and then
 * observes the "page_bottom_place_visibility" boolean event channel. When that channel emits
 * false, the layout params are replaced with full-size frame params that add a bottom margin of 54
 * dp.
 */
package app.soldatia

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torbedor.read.welriria.smrefresh.PvSmartRefreshLayout
import com.torbedor.read.welriria.view.BaseBlock
import app.density.ViewUtils

class PageBottomPlaceController(private val refreshLayout: PvSmartRefreshLayout) : BaseBlock() {
    override fun createView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        refreshLayout.setLayoutParams(FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return refreshLayout
    }

    override fun onViewCreated() {
        super.onViewCreated()
        eventChannel(
            "page_bottom_place_visibility",
            Boolean::class.javaPrimitiveType!!
        )
            .observe { value: Boolean ->
                if (!value) {
                    refreshLayout.setLayoutParams(
                        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                            // The pixel value is truncated to an int, for example 54 dp at density
                            // 2.0 gives 108 px.
                            bottomMargin = ViewUtils.dpFloatToPx(54)
                                .toInt()
                        }
                    )
                }
            }
    }
}
