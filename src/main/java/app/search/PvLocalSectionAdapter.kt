/*
 * Shows the items of a ZenraRioLocalSection as ranked cards. Each row gets a cover with a numbered
 * badge, a title in a medium typeface and an optional first content tag. A click on a row reports
 * its position and item to the optional callback. Row views come from the ItemLocalSectionBinding
 * held by PvLocalSectionViewHolder.
 */
package app.search

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.density.ViewUtils
import app.libbase.SoldaTiaUtils
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.ZenraRioLocalSection
import app.refresh.view.PvFlag
import app.ui.binding.ItemLocalSectionBinding
import app.ui.viewtype.ViewTypes
import java.util.Locale

class PvLocalSectionAdapter(
    private val cusLocalSection: ZenraRioLocalSection,
    private val callback: ((index: Int, data: ZenraRioLocalIxdaTra) -> Unit)?
) : BaseFeedAdapter<ZenraRioLocalIxdaTra, PvLocalSectionViewHolder>() {
    /**
     * 根据位置获取对应的颜色资源ID
     *
     * @param position 项目位置索引
     * @return 对应的颜色资源ID
     */
    private fun getColorRes(position: Int): Int {
        // The first three positions get their own colour and every later position shares
        // colorFourth; for example, position 5 uses colorFourth.
        return when (position) {
            0 -> ViewTypes.colorFirst
            1 -> ViewTypes.colorSecond
            2 -> ViewTypes.colorThird
            else -> ViewTypes.colorFourth
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(
        holder: PvLocalSectionViewHolder, position: Int
    ) {
        val item = items[position]

        val binding = holder.binding

        binding.pvIvCover.apply {
            loadCover(this, item.preferredCoverUrl)
            val bgColor = binding.root.context.getColor(getColorRes(position))
            val textColor = Color.parseColor("#FFFFFF")
            val cornerRadius = ViewUtils.dpToPx(16)
            val index = position + 1
            // The badge shows the 1-based rank capped at 99: position 0 shows "1", and position
            // 120 gives 121 and shows "99". Locale.US keeps the digits ASCII whatever the device
            // locale is.
            val flagText = String.format(Locale.US, "%d", index.coerceAtMost(99))
            setFlag(PvFlag(bgColor, textColor, cornerRadius, flagText))
        }

        binding.pvTvTitle.apply {
            val titleText = item.ixdaTraName
            text = titleText
            SoldaTiaUtils.setMediumTypeface(this)
        }
        // One section-wide flag decides this for every row. When it is on, an item with a null or
        // empty tag list shows an empty label rather than a hidden one.
        if (cusLocalSection.isNameTagVideoTag) {
            binding.pvTvTag.visibility = View.VISIBLE
            val tag = item.contentTag?.getOrNull(0)
            binding.pvTvTag.text = tag?.tagLocal ?: ""
        } else {
            binding.pvTvTag.visibility = View.GONE
        }

        binding.root.setOnClickListener {
            // Reports the position and item captured when this row was bound.
            callback?.invoke(position, item)
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): PvLocalSectionViewHolder {
        val binding =
            ItemLocalSectionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PvLocalSectionViewHolder(binding)
    }
}
