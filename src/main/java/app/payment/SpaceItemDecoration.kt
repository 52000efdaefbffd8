package app.payment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.density.dpToPx

/** Puts spacingDp between the items of a horizontal list; the first item has no leading gap. */
class SpaceItemDecoration(private val spacingDp: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = spacingDp.dpToPx().toInt()
        }
    }
}
