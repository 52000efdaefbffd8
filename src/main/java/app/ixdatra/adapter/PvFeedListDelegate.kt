/*
 * Binds feed rows whose content comes from the first entry of a section's shortPlayerList,
 * choosing between a Compose ranking card for billboard entries and a view-based card for
 * everything else. Both presentations live in one inflated binding, and each bind shows one and
 * hides the other. Click tracking reports a position relative to the offset given through
 * setPosition, and exposure of ranking-card items is handed to the billCardExpose callback.
 * Billboard clicks track a copy of the base jsonObject, while the normal card passes the base
 * object itself to reportClickEvent.
 */
package app.ixdatra.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import app.libbase.SoldaTiaUtils
import app.pip.RankingCard
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.ZenraRioLocalSection
import app.zenrario.toSeriesOrNull
import app.track.ViewTrack
import app.track.trackWithFlags
import app.ui.binding.PvFeedItemBinding
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher
import org.json.JSONObject

class PvFeedListDelegate(
    private val viewTrack: ViewTrack,
    private val jsonObject: JSONObject,
    private val billCardExpose: (
        adapterPosition: Int,
        zenraRioLocalSection: ZenraRioLocalSection?,
        billboardCard: ZenraRioLocalSection?,
        innerPosition: Int,
        ixdaTra: ZenraRioLocalIxdaTra,
    ) -> Unit,
) : IxdaTraBaseAdapter<ZenraRioLocalSection, FeedListItemViewHolder>() {

    /**
     * -1 means no offset, and raw positions are reported unchanged; any other value is subtracted
     * from them.
     */
    private var position = -1

    override fun bindItem(holder: FeedListItemViewHolder, item: ZenraRioLocalSection) {
        // A null or empty list binds nothing.
        item.shortPlayerList?.getOrNull(0)?.let { firstIxdaTra ->
            if (firstIxdaTra.isBillboard()) {
                bindBillboardCard(holder, firstIxdaTra, item)
            } else {
                bindNormalCard(holder, firstIxdaTra, item)
            }
        }
    }

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup
    ): FeedListItemViewHolder {
        val viewBind = PvFeedItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return FeedListItemViewHolder(viewBind)
    }

    /**
     * The two paths apply this offset differently. With position 3, a billboard at layoutPosition
     * 5 reports 2, while a normal card at items index 5 reports 5 - 3 - 1 = 1.
     */
    fun setPosition(position: Int) {
        this.position = position
    }

    private fun bindBillboardCard(
        holder: FeedListItemViewHolder,
        ixdaTra: ZenraRioLocalIxdaTra,
        zenraRioLocalSection: ZenraRioLocalSection
    ) {
        val viewBind = holder.viewBinding
        viewBind.pvNormalCard.visibility = View.GONE
        viewBind.pvComposeView.visibility = View.VISIBLE

        val nameTagId = zenraRioLocalSection.id
        val title = zenraRioLocalSection.title
        val adapterPosition = holder.layoutPosition
        // Computed once at bind time and captured by the click and exposure lambdas below.
        val formatPosition =
            if (position != -1) adapterPosition - position else adapterPosition

        val billboardCard = ixdaTra.billboardCard
        val cardId = billboardCard?.id
        val logTitle = billboardCard?.title
        // With no billboardCard, the ranking card gets an empty list and an empty title.
        val shortPlays = billboardCard?.shortPlayerList ?: emptyList()
        val moreUrl = billboardCard?.moreUrl
        // setContent replaces the composition on every bind of this holder.
        viewBind.pvComposeView.setContent {
            // key ties the composition to section id, card id and card title, so remembered state
            // resets when any of them changes.
            key(nameTagId, cardId, logTitle) {
                // Item clicks report a one-based card position (innerPosition + 1). Both click
                // callbacks copy jsonObject through a toString round trip, so keys added by
                // trackDuanjuContentClick never build up in the shared base object.
                RankingCard(
                    title = logTitle ?: "",
                    items = shortPlays,
                    onItemClick = remember(nameTagId, title, formatPosition, logTitle, holder) {
                        { innerPosition: Int, ixdaTra: ZenraRioLocalIxdaTra ->
                            // 埋点 - 内容点击
                            trackDuanjuContentClick(
                                viewTrack = viewTrack,
                                id = nameTagId,
                                position = title,
                                positionNumber = formatPosition,
                                duanjuId = ixdaTra.ixdaTraId,
                                duanjuName = ixdaTra.ixdaTraName,
                                cardName = logTitle,
                                cardPositionNumber = innerPosition + 1,
                                jsonObject = JSONObject(jsonObject.toString())
                            )
                            // The series view is recorded after the click is tracked.
                            recordSeriesView(holder.itemView.context,
                                ixdaTra.toSeriesOrNull("小卡点击")
                            )
                        }
                    },
                    onItemAction = remember(formatPosition, zenraRioLocalSection, billboardCard) {
                        { innerPosition: Int, ixdaTra: ZenraRioLocalIxdaTra ->
                            // 埋点 - 内容曝光
                            billCardExpose.invoke(
                                formatPosition,
                                zenraRioLocalSection,
                                billboardCard,
                                innerPosition,
                                ixdaTra
                            )
                        }
                    },
                    onMoreClick = remember(nameTagId, title, formatPosition, logTitle, moreUrl) {
                        {
                            // 埋点 - 内容点击
                            trackDuanjuContentClick(
                                viewTrack = viewTrack,
                                id = nameTagId,
                                position = title,
                                positionNumber = formatPosition,
                                content = "更多",
                                cardName = logTitle,
                                jsonObject = JSONObject(jsonObject.toString())
                            )
                            // With no moreUrl, the click is still tracked, but no route is
                            // dispatched.
                            moreUrl?.let { PvRouteDispatcher.dispatch(it) }
                        }
                    }
                )
            }
        }
    }

    private fun bindNormalCard(
        holder: FeedListItemViewHolder,
        ixdaTra: ZenraRioLocalIxdaTra,
        zenraRioLocalSection: ZenraRioLocalSection,
    ) {
        val viewBind = holder.viewBinding

        // This is the reverse of the billboard path, so a holder reused across both kinds shows
        // the right view.
        viewBind.pvNormalCard.visibility = View.VISIBLE
        viewBind.pvComposeView.visibility = View.GONE

        // Cover image
        loadCover(viewBind.pvIvCover, ixdaTra.preferredCoverUrl)
        bindCoverState(viewBind.pvIvCover, ixdaTra, isFeedList = true)

        // Title
        viewBind.pvTvTitle.text = ixdaTra.ixdaTraName
        SoldaTiaUtils.setMediumTypeface(viewBind.pvTvTitle)

        // The view-count label is hidden when the text is empty, rather than showing a blank line.
        viewBind.pvTvViewCount.visibility =
            if (ixdaTra.viewCountText.isNotEmpty()) View.VISIBLE
            else View.GONE
        viewBind.pvTvViewCount.text = ixdaTra.viewCountText

        // The listener is replaced on each bind. The item index is looked up only when the row is
        // clicked, so it follows the current items list; indexOf returns -1 for a section no
        // longer present.
        viewBind.root.setOnClickListener {
            val context = holder.itemView.context
            recordSeriesView(context, ixdaTra.toSeriesOrNull("PvFeedListDelegate.bindFeedList"))

            // 埋点 - 内容点击
            val indexOf = items.indexOf(zenraRioLocalSection)
            val formatPosition =
                if (position != -1) indexOf - position - 1
                else indexOf
            // Receives the shared jsonObject itself, not a copy.
            reportClickEvent(
                viewTrack = viewTrack,
                id = zenraRioLocalSection.id,
                position = zenraRioLocalSection.title,
                positionNUmber = formatPosition,
                duanjuId = ixdaTra.ixdaTraId.toString(),
                duanjuName = ixdaTra.ixdaTraName,
                jsonObject = jsonObject,
                chainId = ixdaTra.requestId,
                preferred = ixdaTra.isPreferred(),
            )
        }

        // Tag visibility comes from the section flag, not from the item, and the tags are bound
        // asynchronously only when shown.
        if (zenraRioLocalSection.isNameTagVideoTag) {
            viewBind.pvTvTag.visibility = View.VISIBLE
            bindTagsAsync(viewBind.root, viewBind.pvTvTag, ixdaTra.contentTag)
        } else {
            viewBind.pvTvTag.visibility = View.GONE
        }
    }

    // 埋点 - 内容点击
    private fun trackDuanjuContentClick(
        viewTrack: ViewTrack,
        id: String? = "",
        position: String? = "",
        positionNumber: Int,
        duanjuId: String? = "",
        duanjuName: String? = "",
        content: String? = "",
        cardName: String? = "",
        cardPositionNumber: Int = -1,
        jsonObject: JSONObject
    ) {
        jsonObject.putIfNotEmpty("position_id", id)
        jsonObject.putIfNotEmpty("position", position)
        jsonObject.putIfNotEmpty("position_number", positionNumber.toString())
        jsonObject.putIfNotEmpty("duanju_id", duanjuId)
        jsonObject.putIfNotEmpty("duanju_name", duanjuName)
        jsonObject.putIfNotEmpty("card_name", cardName)
        if (cardPositionNumber >= 0) {
            jsonObject.putIfNotEmpty("card_position_number", cardPositionNumber.toString())
        }

        jsonObject.putIfNotEmpty("content", content)

        // The same event name covers item clicks and more-clicks; they are told apart only by the
        // content and card_position_number fields.
        viewTrack.trackWithFlags("click_duanju_content", jsonObject)
    }

    private fun JSONObject.putIfNotEmpty(
        key: String,
        value: String?
    ) {
        // Null and "" are both skipped, so the "" defaults above mean the key is left out; put
        // overwrites any existing value for the key.
        if (!value.isNullOrEmpty()) put(key, value)
    }
}
