/*
 * Shows languages as a RecyclerView list of single text rows built in code, each with a selected
 * state and an end icon, and reports taps through clickItemListener. Layout direction is decided
 * once, when the adapter is created. updateList swaps in a new list and rebinds every row.
 */
package app.language.picker

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.density.dpFloatToPx
import app.drawable.AppDrawables
import app.theme.AppColors
import com.torbedor.read.welriria.PvMediumBoldTextView
import com.torbedor.read.welriria.app.language.LanguageHelper
import com.torbedor.read.welriria.ext.setDebounceClickListener

class LanguageAdapter(
    private var list: List<LanguageItem>,
    private val clickItemListener:
        (LanguageItem) -> Unit
) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {
    /**
     * This is read once, so views created later keep this direction even if the app language
     * changes while the adapter lives.
     */
    private val isRtl = LanguageHelper.isRtl()

    class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        (holder.itemView as PvMediumBoldTextView).apply {
            text = list[position].name
            isSelected = list[position].selected
            setDebounceClickListener {
                // The item is looked up in the current list at click time, using the position
                // captured at bind; the full rebind in updateList keeps the two in line.
                clickItemListener(list[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val textView: PvMediumBoldTextView = PvMediumBoldTextView(parent.context)
        textView.apply {
            setTextColor(resources.getColor(AppColors.itemTextColor, null))
            setTextSize(14f)
            layoutDirection =
                if (isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
            textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            gravity = Gravity.CENTER_VERTICAL
            applyMediumTypeface(false)
            val drawable = ResourcesCompat.getDrawable(resources, AppDrawables.itemIcon, null)
            // setCompoundDrawables uses the drawable's own bounds, so a 24dp square is set here;
            // with empty bounds the icon would not show.
            drawable?.setBounds(0, 0, 24f.dpFloatToPx().toInt(), 24f.dpFloatToPx().toInt())
            // The icon sits at the end of the text for the current layout direction
            if (isRtl) {
                setCompoundDrawables(drawable, null, null, null)
            } else {
                setCompoundDrawables(null, null, drawable, null)
            }
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                +56f.dpFloatToPx().toInt()
            )
        }
        return LanguageViewHolder(textView)

    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateList(newList: List<LanguageItem>) {
        this.list = newList
        // There is no diffing: every visible row is rebound, including its click listener.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = list.size
}
