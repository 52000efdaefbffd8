/*
 * Renders a section title row as a single-line bold TextView built in code, not inflated from a
 * layout. createViewHolder applies the fixed styling once per holder, bindItem then changes only
 * the text, text size and top padding for each item based on its highlight flag, and
 * onViewAttached makes the row span every column when it sits in a staggered grid.
 */
package app.ixdatra.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.density.ViewUtils
import app.zenrario.ZenraRioLocalSection
import app.theme.ColorRes

class FeedTitleDelegate : IxdaTraBaseAdapter<ZenraRioLocalSection, TextViewHolder>() {

    /**
     * Converted once per delegate from 16 dp to whole pixels and shared by create and bind, so
     * start and end insets always match.
     */
    private val horizontalPadding = ViewUtils.dpFloatToPx(16).toInt()
    private val titleTextSize = 18f

    override fun bindItem(holder: TextViewHolder, item: ZenraRioLocalSection) {
        val isHighlighted = item.isHighlighted
        holder.textView.text = if (isHighlighted) item.title else ""
        // A non-highlighted item gets empty text at 0 sp, so the row shrinks to little more than
        // its top padding.
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (isHighlighted) titleTextSize else 0f)
        // The first adapter row and collapsed rows get 12 dp on top; a highlighted title further
        // down gets 24 dp to set it apart from the content above.
        val topPadding = if (holder.bindingAdapterPosition == 0 || !isHighlighted) {
            ViewUtils.dpFloatToPx(12).toInt()
        } else {
            ViewUtils.dpFloatToPx(24).toInt()
        }
        // All four paddings are set again on every bind because recycled holders keep the values
        // from their previous item; bottom stays 0.
        ViewCompat.setPaddingRelative(holder.textView, horizontalPadding, topPadding, horizontalPadding, 0)
    }

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup
    ): TextViewHolder {
        val holder = TextViewHolder(TextView(parent.context))
        holder.textView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // This 24 dp top padding is only the initial value, since bindItem replaces it.
        ViewCompat.setPaddingRelative(
            holder.textView,
            horizontalPadding,
            ViewUtils.dpFloatToPx(24).toInt(),
            horizontalPadding,
            0
        )
        holder.textView.setTextColor(parent.context.getColor(ColorRes.titleText))
        // Uses the platform's default bold face when boldTypeface is null.
        holder.textView.typeface = boldTypeface ?: Typeface.defaultFromStyle(Typeface.BOLD)
        holder.textView.maxLines = 1
        holder.textView.ellipsize = TextUtils.TruncateAt.END
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize)
        holder.textView.gravity = Gravity.CENTER_VERTICAL or Gravity.START
        holder.textView.layoutDirection = View.LAYOUT_DIRECTION_LOCALE
        holder.textView.textDirection = View.TEXT_DIRECTION_LOCALE
        holder.textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        return holder
    }

    override fun onViewAttached(holder: TextViewHolder) {
        super.onViewAttached(holder)
        val params = holder.itemView.layoutParams
        // Only staggered grids have per-item spans; other layout managers are left untouched.
        if (params is StaggeredGridLayoutManager.LayoutParams) {
            params.isFullSpan = true
        }
    }
}
