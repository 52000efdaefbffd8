/*
 * Shows each SkeletonData item as a fixed 136x46dp block with the skeleton background, built in
 * code rather than inflated. When the list uses a staggered grid, attaching a row makes it span
 * every column and offsets it with margins.
 */
package albetec

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.density.ViewUtils
import app.ixdatra.adapter.IxdaTraBaseAdapter
import res.Drawables
import skeleton.SkeletonData

class SpacerAdapter : IxdaTraBaseAdapter<SkeletonData, SpacerViewHolder>() {
    override fun createViewHolder(context: Context, parent: ViewGroup): SpacerViewHolder {
        val view = View(parent.context)
        val layoutParams = RecyclerView.LayoutParams(
            ViewUtils.dpFloatToPx(136).toInt(),
            ViewUtils.dpFloatToPx(46).toInt()
        )
        view.setLayoutParams(layoutParams)
        view.setBackgroundResource(Drawables.skeletonBackground)
        return SpacerViewHolder(view)
    }

    override fun onViewAttached(holder: SpacerViewHolder) {
        super.onViewAttached(holder)
        val layoutParams = holder.itemView.layoutParams
        // Only staggered-grid params have isFullSpan, so other layout managers keep the plain
        // block with no margins. Under a staggered grid the row spans all columns, with 16dp left,
        // 148dp right and 24dp top margins.
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan = true
            val left = ViewUtils.dpFloatToPx(16).toInt()
            val right = ViewUtils.dpFloatToPx(148).toInt()
            val top = ViewUtils.dpFloatToPx(24).toInt()
            layoutParams.leftMargin = left
            layoutParams.rightMargin = right
            layoutParams.topMargin = top
        }
    }

}
