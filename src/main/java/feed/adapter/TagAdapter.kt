/*
 * Renders BannerItemBean content as an inflated layout with an image, a title line and a flow of
 * at most three tag chips. createView sets the flow layout's spacing, centering and padding once.
 * bindView loads the image, picks the title text and icon, then rebuilds the chips from the
 * content's tags.
 */
package feed.adapter

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.density.dpToPx
import app.image3.load
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.ViewIds
import app.theme.ColorRes
import app.theme.StringRes
import app.unlock.stat.StringResources
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvCustomFlowLayout
import app.zenrario.BannerItemBean

class TagAdapter : BaseImageAdapter() {

    /**
     * 创建标签视图
     */
    private fun createTagView(context: Context, text: String): TextView {
        // Builds a single-line chip with 4dp by 2dp padding and 12dp text; longer tags are cut
        // with an ellipsis.
        return TextView(context).apply {
            setPadding(
                4.dpToPx().toInt(),
                2.dpToPx().toInt(),
                4.dpToPx().toInt(),
                2.dpToPx().toInt())
            setTextColor(context.getColor(ColorRes.j))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setBackgroundResource(DrawableRes.a)
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER
            maxLines = 1
            setText(text)
        }
    }

    override fun createView(parent: ViewGroup, viewType: Int): View {
        val layout = LayoutInflater.from(parent.context).inflate(LayoutRes.z, null)
        val flowLayout = layout.findViewById<PvCustomFlowLayout>(ViewIds.q0)!!
        flowLayout.apply {
            setHorizontalSpacing(4.dpToPx().toInt())
            setCentered(true)
            setPadding(0,0,0,0)
        }
        return layout
    }

    override fun bindView(targetView: View, content: Any, position: Int) {
        if (content !is BannerItemBean) return

        val image = targetView.findViewById<ImageView>(ViewIds.x0)!!
        val tag = targetView.findViewById<PvCustomFlowLayout>(ViewIds.q0)!!
        val title = targetView.findViewById<TextView>(ViewIds.n)!!

        image.load(image, content.image, null)

        when {
            // Both branches set the text and drawables, so nothing from a previous bind carries
            // over.
            !content.clickTxt.isNullOrEmpty() -> {
                title.text = content.clickTxt
                title.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
            }
            else -> {
                title.text = StringResources.getStringFromInt(StringRes.m)
                title.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.D, 0, 0, 0)
            }
        }

        // Drops the chips from an earlier bind so reused views do not pile them up.
        tag.removeAllViews()

        // Null and blank tagLocal values are removed before take(3). For example, ["A", " ", null,
        // "B", "C", "D"] gives chips A, B and C. A null ixdaTra or contentTag adds no chips.
        content.ixdaTra?.contentTag?.mapNotNull { tagInfo ->
            val tagLocal = tagInfo.tagLocal
            tagLocal?.takeIf { it.isNotBlank() }
        }?.take(3)?.forEach { tagText ->
            val tagView = createTagView(targetView.context, tagText)
            tag.addView(tagView)
        }
    }
}
