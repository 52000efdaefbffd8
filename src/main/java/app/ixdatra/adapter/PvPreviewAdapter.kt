/*
 * Fills preview and reservation list rows. PvPreviewAdapter inflates PvItemBinding into a
 * SoldaTiaHolder, then on each bind fills the date header, cover, texts, play flag, status button
 * and selection checkbox from a PreviewPlayListItem. The item's isEditMode picks the click path.
 * In edit mode a row tap toggles its checkbox and writes isSelected back to the item. Otherwise
 * taps go to PvPreviewHelper, and the button acts on the status from PvPreviewPlayStatus.fromData.
 * Callbacks are passed in at construction, with no-op defaults for item and button clicks and
 * optional date-group hooks.
 */
package app.ixdatra.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.res.DrawableRes2
import app.theme.ColorRes
import app.theme.StringRes2
import app.track.ViewTrack
import app.ui.binding.PvItemBinding
import app.unlock.PreviewPlayListItem
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview.PvPreviewPlayStatus
import com.torbedor.read.welriria.ixdatra.feed.impl.player.utils.PvPreviewHelper
import org.json.JSONObject

/**
 * Default for onItemClick, so the adapter can be built without an item listener.
 */
private fun noopItemClick(position: Int, item: PreviewPlayListItem) = Unit

private fun noopButtonClick(position: Int, item: PreviewPlayListItem) = Unit

/**
 * 短剧预订/预览播放适配器。
 */
class PvPreviewAdapter(
    private val viewTrack: ViewTrack? = null,
    private val jsonObject: JSONObject? = null,
    private val onItemClick: (position: Int, item: PreviewPlayListItem) -> Unit = ::noopItemClick,
    private val onButtonClick: (position: Int, item: PreviewPlayListItem) -> Unit = ::noopButtonClick,
    private val onDateCheckClick: ((date: String) -> Unit)? = null,
    private val isDateGroupAllSelected: ((date: String) -> Boolean)? = null
) : IxdaTraBaseAdapter<PreviewPlayListItem, SoldaTiaHolder>() {

    /**
     * Bundles the text, colors, background, optional icon and enabled flag chosen for one status,
     * so the view updates below are written only once.
     */
    private data class PvReservedButtonConfig(
        val text: String,
        val textColorRes: Int,
        val backgroundRes: Int,
        val iconRes: Int?,
        val enabled: Boolean
    )

    /**
     * Chooses a config from the item's status and applies it to the button container, label and
     * icon. buttonClick runs on a debounced tap, and the listener is attached only when the item
     * is not in edit mode.
     */
    private fun bindReservedButton(
        item: PreviewPlayListItem,
        binding: PvItemBinding,
        buttonClick: () -> Unit
    ) {
        val reservedButton = binding.pvFlReservedRoot
        val status = PvPreviewPlayStatus.fromData(item.ixdaTra)
        val context = binding.pvTvReserved.context
        /**
         * This is a when expression with no else branch, so each status value needs its own
         * branch. For example, NOT_RESERVED gives the not-reserved text, its text color, the
         * reserve background and icon, and enabled true.
         */
        val config = when (status) {
            PvPreviewPlayStatus.RESERVED -> {
                PvReservedButtonConfig(
                    text = context.getString(StringRes2.pv_status_reserved),
                    textColorRes = ColorRes.pv_reserved_text,
                    backgroundRes = DrawableRes2.pv_bg_reserve_button,
                    iconRes = DrawableRes2.pv_ic_reserved,
                    enabled = false
                )
            }

            PvPreviewPlayStatus.ONLINE -> {
                PvReservedButtonConfig(
                    text = context.getString(StringRes2.pv_status_online),
                    textColorRes = ColorRes.pv_online_text,
                    backgroundRes = DrawableRes2.pv_bg_play_button,
                    iconRes = DrawableRes2.pv_ic_play,
                    enabled = true
                )
            }

            PvPreviewPlayStatus.NOT_RESERVED -> {
                PvReservedButtonConfig(
                    text = context.getString(StringRes2.pv_status_not_reserved),
                    textColorRes = ColorRes.pv_not_reserved_text,
                    backgroundRes = DrawableRes2.pv_bg_reserve_button,
                    iconRes = DrawableRes2.pv_ic_reserve,
                    enabled = true
                )
            }
        }

        reservedButton.setBackgroundResource(config.backgroundRes)
        if (!item.isEditMode) {
            reservedButton.setDebounceClickListener { buttonClick() }
        }

        binding.pvTvReserved.apply {
            text = config.text
            setTextColor(context.getColor(config.textColorRes))
            isEnabled = config.enabled
            gravity = Gravity.CENTER_VERTICAL
        }
        /**
         * A null icon leaves the image view unchanged.
         */
        config.iconRes?.let { resId ->
            binding.pvIvReservedIcon.setImageResource(resId)
        }
    }

    private fun bindDateRow(binding: PvItemBinding, item: PreviewPlayListItem) {
        binding.pvTvDate.apply {
            text = item.ixdaTra.formatUpdateTime(false)
        }
        // The date row is shown only for items marked to show their date.
        binding.pvLlDate.isVisible = item.showDate

        // The title gets the same formatted time as pvTvDate.
        binding.pvTvDateTitle.apply {
            text = item.ixdaTra.formatUpdateTime(false)
        }

        // The date checkbox appears only on rows that show a date and are in edit mode, so a group
        // is toggled from its header row.
        val shouldShowDateCheckbox = item.isEditMode && item.showDate
        binding.pvCheckboxDate.isVisible = shouldShowDateCheckbox

        if (shouldShowDateCheckbox) {
            // The checked state comes from the caller's group query and is false when no query was
            // given.
            binding.pvCheckboxDate.isChecked = isDateGroupAllSelected?.invoke(item.dateGroup) ?: false
            binding.pvLlDate.setOnClickListener {
                onDateCheckClick?.invoke(item.dateGroup)
            }
        } else {
            // setOnClickListener makes a view clickable even when passed null, so clickability is
            // turned off after clearing any handler a recycled row still carries.
            binding.pvLlDate.setOnClickListener(null)
            binding.pvLlDate.isClickable = false
        }
    }

    private fun onPlayClicked(item: PreviewPlayListItem, position: Int) {
        // Taps do nothing while the item is in edit mode.
        if (item.isEditMode) return
        // The caller's callback runs before the status action below.
        onButtonClick(position, item)
        // RESERVED cancels the reservation, ONLINE opens the item with the tracking data, and
        // NOT_RESERVED reserves it.
        when (PvPreviewPlayStatus.fromData(item.ixdaTra)) {
            PvPreviewPlayStatus.RESERVED -> {
                PvPreviewHelper.cancelReserve(item.ixdaTra)
            }

            PvPreviewPlayStatus.ONLINE -> {
                PvPreviewHelper.handleItemClick(item.ixdaTra, viewTrack, jsonObject)
            }

            PvPreviewPlayStatus.NOT_RESERVED -> {
                PvPreviewHelper.reservePlay(item.ixdaTra, viewTrack, jsonObject)
            }
        }
    }

    private fun onCheckboxRowClicked(binding: PvItemBinding, item: PreviewPlayListItem, position: Int, view: View) {
        // Flips the visible checkbox and mirrors it into item.isSelected so a later bind shows the
        // same state, then reports the row to the caller.
        binding.pvCheckboxItem.isChecked = !binding.pvCheckboxItem.isChecked
        item.isSelected = binding.pvCheckboxItem.isChecked
        onItemClick(position, item)
    }

    private fun onCoverRowClicked(item: PreviewPlayListItem, position: Int, view: View) {
        // Opens the item through the helper before the caller's callback runs.
        PvPreviewHelper.handleItemClick(item.ixdaTra, viewTrack, jsonObject)
        onItemClick(position, item)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): SoldaTiaHolder {
        // Inflates without attaching to the parent, because RecyclerView adds the item view
        // itself.
        val holder = SoldaTiaHolder(
            PvItemBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
        )
        return holder
    }

    override fun onBindViewHolder(holder: SoldaTiaHolder, item: PreviewPlayListItem) {
        super.onBindViewHolder(holder, item)
        // The position is read once here and captured by the click lambdas below.
        val position = holder.bindingAdapterPosition
        val binding = holder.binding
        bindDateRow(binding, item)
        loadCover(binding.pvIvCover, item.ixdaTra.preferredCoverUrl)
        binding.pvTvReserveCount.apply {
            val countText = item.ixdaTra.reservationCountText
            // An empty count text hides the view.
            isVisible = countText.isNotEmpty()
            text = countText
        }
        binding.pvTvName.apply {
            text = item.ixdaTra.ixdaTraName
        }
        binding.pvTvIntro.apply {
            text = item.ixdaTra.introduction
        }
        binding.pvIvPlayFlag.apply {
            // The play flag shows only when the item has clips and its remaining time is not up.
            isVisible = item.ixdaTra.hasMovieClips() && !item.ixdaTra.isRemainingTimeUp()
        }

        bindReservedButton(item, binding) {
            onPlayClicked(item, position)
        }
        binding.pvCheckboxItem.apply {
            /**
             * 批量模式显示check box
             */
            isVisible = item.isEditMode
            /**
             * 是否选中
             */
            isChecked = if (item.isEditMode) item.isSelected else false
        }
        // Edit mode uses a plain listener that toggles selection, and other rows get a debounced
        // listener that opens the item. Each one replaces the handler set on an earlier bind.
        if (item.isEditMode) {
            binding.root.setOnClickListener {
                onCheckboxRowClicked(binding, item, position, it)
            }
        } else {
            binding.root.setDebounceClickListener {
                onCoverRowClicked(item, position, it)
            }
        }
    }

}
