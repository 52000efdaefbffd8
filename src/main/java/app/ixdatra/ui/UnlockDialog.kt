/*
 * Shows a centered modal dialog with the series cover and the count of remaining unlocks, and can
 * send a pop-window tracking event. The caller may set a close callback with setOnClose and an
 * episode with setCurrentEpisode before calling reportPopWindow. The episode held at that moment
 * decides which episode keys the event carries. An outside touch or a tap on the cover view runs
 * the close callback, while Back does nothing.
 */
package app.ixdatra.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window

import app.ui.binding.LoadingItemBinding

import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexEpisodesViewModel

import app.density.ViewUtils

import image.fetch

import org.json.JSONObject

import app.unlock.stat.LocalizedStrings

import app.theme.DrawableRes2
import app.theme.StringRes2

import app.track.ViewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags

import app.unlock.LordeRexEpisodeVodUI

import app.DimensionUtil
import app.ScreenUtil

class UnlockDialog(
    context: Context,
    private val coverImageUrl: String,
    private val viewModel: PvLordeRexEpisodesViewModel,
    private val viewTrack: ViewTrack,
    private var currentEpisode: LordeRexEpisodeVodUI?,
    private val clickWatchAd: () -> Unit,
) : Dialog(context) {

    private val binding by lazy {
        LoadingItemBinding.inflateDefault(layoutInflater)
    }
    private var dismissCallback: (() -> Unit)? = null
    private val adSource = "ad_Reward"

    private fun isLoadingVisible(): Boolean {
        return ViewUtils.isVisible(binding.pvLoadingView)
    }

    fun reportPopWindow() {
        var jObj = JSONObject()
        fillTrackParams(jObj)
        viewTrack.trackWithFlags("pop_window", jObj)
    }

    fun setOnClose(close: () -> Unit): UnlockDialog {
        this.dismissCallback = close
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        setupWindow()
        bindViews()
        setCanceledOnTouchOutside(true)
        // An outside touch cancels the dialog, which runs the close callback here.
        setOnCancelListener { dismissCallback?.invoke() }
    }

    fun setCurrentEpisode(episode: LordeRexEpisodeVodUI?) {
        this.currentEpisode = episode
    }

    override fun onBackPressed() {}

    private fun bindViews() {
        // An empty listener makes the view clickable, so taps on it are consumed there.
        binding.avatar.setOnClickListener { }
        binding.avatar.fetch(coverImageUrl) { request ->
            request.placeholder(DrawableRes2.defaultCover)
            request.error(DrawableRes2.defaultCover)
        }

        bindCoinText()

        binding.loadingLayout.setOnClickListener { }

        binding.cover.setOnClickListener {
            // Ignores rapid repeat taps and taps made while the loading view is visible. dismiss()
            // does not fire the cancel listener, so the callback is called here directly.
            if (!DimensionUtil.isFrequentClick() && !isLoadingVisible()) {
                dismiss()
                dismissCallback?.invoke()
            }
        }
    }

    private fun setupWindow() {
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val screenWidth = ScreenUtil.getScreenWidth(this.context)
            val padding = ViewUtils.dpFloatToPx(40).toInt()
            // Leaves 40dp on each side. For example, on a 1080px-wide screen at 3x density the
            // padding is 120px and the dialog is 840px wide.
            val width = screenWidth - 2 * padding
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
            attributes.dimAmount = 0.85f
        }
    }

    fun bindCoinText() {
        binding.apply {
            // When requestState is null, both format arguments are null.
            subtitle.text =
                LocalizedStrings.getFormattedStringArgs(
                    StringRes2.remainingUnlocksFormat,
                    viewModel.requestState?.remainingUnlocks,
                    viewModel.requestState?.roundLimit
                )
        }
    }

    private fun fillTrackParams(jObj: JSONObject) {
        jObj.putIfAbsent("window_name", "离开收银台挽留")
        jObj.putIfAbsent("target_type", "ad")
        // With no current episode, only window_name and target_type are added.
        currentEpisode?.let {
            jObj.putIfAbsent("duanju_name", it.lordeRex.name)
            jObj.putIfAbsent("duanju_id", it.seriesId)
            jObj.putIfAbsent("juji_name", it.episode.index.toString())
            jObj.putIfAbsent("juji_id", it.episode.id)
        }
    }
}
