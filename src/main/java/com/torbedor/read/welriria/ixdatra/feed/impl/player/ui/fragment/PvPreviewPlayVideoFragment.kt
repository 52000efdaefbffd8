/*
 * Plays a preview for an item that is handed over through companion statics, in a fragment started
 * by its route path. launch() stores the item, turns it into a series whose episodes are its
 * clips, wraps the series in a LordeRexOption and starts the route with no arguments. The Compose
 * screen then reads preview and ixdaTra. Screen callbacks send click_window or pop_window events,
 * onResume sends enter_trailerplay_page, and back finishes the host activity. onDestroy clears the
 * statics except during a configuration change.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.toEpisodeOrNull
import app.zenrario.toSeriesOrNull
import app.request.LordeRexOption
import app.theme.ColorRes
import app.track.TrackInfo
import app.track.putIfAbsent
import app.track.trackWithFlags
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.router.api.PvRouter
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview.PreviewPlayVideoScreen
import org.json.JSONObject

@Module("feed_module")
@Route(path = "/main/feed_module/PvPreviewPlayVideoFragment")
class PvPreviewPlayVideoFragment : PvFragmentBase(), TrackInfo {

  companion object {
    fun launch(context: Context, ixdaTra: ZenraRioLocalIxdaTra) {
      PvPreviewPlayVideoFragment.ixdaTra = ixdaTra
      // preview becomes null when toSeriesOrNull returns null. Null movieClips give an empty
      // episode list, and clips that fail toEpisodeOrNull are dropped. For example, three clips
      // with one that cannot convert give two episodes, each with order -1.
      preview = ixdaTra.toSeriesOrNull("preview.open")
        ?.copy(episodes = ixdaTra.movieClips?.mapNotNull {
          it.toEpisodeOrNull()?.copy(order = -1)
        } ?: emptyList())
        ?.let { LordeRexOption(it.seriesId, data = it) }
      // The route carries no arguments, so the statics must be set before this call.
      PvRouter.getInstance()
        .startFragment(context, "/main/feed_module/PvPreviewPlayVideoFragment", null)
    }

    private var preview: LordeRexOption? = null
    private var ixdaTra: ZenraRioLocalIxdaTra? = null
  }

  private fun trackClickWindow(content: String) {
    val track = getViewTrack()
    val jsonObject = JSONObject()
    jsonObject.putIfAbsent("duanju_name", ixdaTra?.ixdaTraName)
    jsonObject.putIfAbsent("duanju_id", ixdaTra?.ixdaTraId)
    // A failed put is ignored, and the event is still sent.
    try {
      jsonObject.put("content", content)
      jsonObject.put("window_name", "预告片预约")
    } catch (_: Throwable) {
    }
    track.trackWithFlags("click_window", jsonObject)
  }

  private fun trackPopWindow() {
    val track = getViewTrack()
    val jsonObject = JSONObject()
    jsonObject.putIfAbsent("duanju_name", ixdaTra?.ixdaTraName)
    jsonObject.putIfAbsent("duanju_id", ixdaTra?.ixdaTraId)
    try {
      jsonObject.put("window_name", "预告片预约")
    } catch (_: Throwable) {
    }
    track.trackWithFlags("pop_window", jsonObject)
  }

  override fun getDisplayType(): String? = "预告播放页"

  override fun getDisplayName(): String? = "trailerplay"

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Sets a transparent status bar with light text and a black navigation bar with light icons.
    ImmersionBar.with(this).fullScreen(false).transparentStatusBar().navigationBarColorInt(Color.BLACK).navigationBarDarkIcon(false).statusBarDarkFont(false).init()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View =
    ComposeView(requireContext()).apply {
      // The background is only set when a context is attached.
      context?.resources?.let { setBackgroundColor(it.getColor(ColorRes.background)) }
      setContent {
        PreviewPlayVideoScreen(
          getViewTrack(), JSONObject(), option = preview, onBack = {
            closeHost(this@apply, this@PvPreviewPlayVideoFragment)
          }, bid = ixdaTra, onReserve = {
            onPopClick(this@PvPreviewPlayVideoFragment)
          },
          onTipClick = {
            onTextClick(it, this@PvPreviewPlayVideoFragment)
          }
        )
      }
    }

  private fun onTextClick(
    it: String,
    fragment: PvPreviewPlayVideoFragment
  ) {
    fragment.trackClickWindow(it)
  }

  private fun onPopClick(fragment: PvPreviewPlayVideoFragment) {
    // The reserve callback only logs a pop_window event here.
    fragment.trackPopWindow()
  }

  private fun closeHost(view: ComposeView, fragment: PvPreviewPlayVideoFragment) {
    try {
      // This finishes the whole host activity, not just this fragment; errors are swallowed.
      fragment.requireActivity().finish()
    } catch (_: Throwable) {
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Releases the statics unless the host is recreated for a configuration change; the next
    // launch() sets them again.
    if (activity?.isChangingConfigurations == true) return
    preview = null
    ixdaTra = null
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, including returns from other screens.
    val track = getViewTrack()
    val jsonObject = JSONObject()
    jsonObject.putIfAbsent("duanju_name", ixdaTra?.ixdaTraName)
    jsonObject.putIfAbsent("duanju_id", ixdaTra?.ixdaTraId)
    track.trackWithFlags("enter_trailerplay_page", jsonObject)
  }
}
