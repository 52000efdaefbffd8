/*
 * Binds ZenraRioLocalIxdaTra items into cover grid cells for one section. Each bind loads the
 * cover, sets the cover label, fills the name and view count, and wires the click to the optional
 * callback. Unlike the card adapter, there is no load-more case, so every item is bound as
 * content.
 */
package app.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.libbase.SoldaTiaUtils
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.ZenraRioLocalSection
import app.ui.binding.PlayerCoverBinding

/**
 * 短剧网格适配器
 */
class IxdaTraGridAdapter(
    private val parentData: ZenraRioLocalSection,
    private var callback: ((Int, ZenraRioLocalIxdaTra) -> Unit)?
) :
    BaseFeedAdapter<ZenraRioLocalIxdaTra, IxdaTraGridHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: IxdaTraGridHolder, position: Int) {
        val data = items[position]
        loadCover(holder.binding.coverImage, data.preferredCoverUrl)
        // This runs after loadCover, so the label lands on the view that already shows the
        // placeholder.
        applyCoverStyle(holder.binding.coverImage, data)
        holder.binding.thirdText.text = data.ixdaTraName
        SoldaTiaUtils.setMediumTypeface(holder.binding.thirdText)
        holder.binding.firstText.visibility =
            if (data.viewCountText.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.binding.firstText.text = data.viewCountText
        // The position is captured at bind time.
        holder.binding.root.setOnClickListener {
            callback?.invoke(position, data)
        }
        // When the flag is off, secondText is only hidden and its earlier tags are not cleared.
        if (parentData.isNameTagVideoTag) {
            holder.binding.secondText.visibility = View.VISIBLE
            postBindTags(holder.binding.root, holder.binding.secondText, data.contentTag)
        } else {
            holder.binding.secondText.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IxdaTraGridHolder {
        return IxdaTraGridHolder(
            PlayerCoverBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
        )
    }
}
