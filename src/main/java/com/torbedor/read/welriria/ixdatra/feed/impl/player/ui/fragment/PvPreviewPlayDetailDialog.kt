/*
 * Shows reservation details for an item that is passed in through companion-object statics. show()
 * stores the item, a ViewTrack and an extra JSON payload before it creates the dialog, and both
 * the Compose content and the tracking methods read those statics. The instance is recorded in
 * dialog by show() and again in onCreate, and isShowing() blocks a second show. Each callback from
 * the content sends a click_window event before it acts, and onResume sends pop_window.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.FragmentManager
import app.zenrario.ZenraRioLocalIxdaTra
import app.track.ViewTrack
import app.track.trackWithFlags
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview.PreviewPlayDetailDialogContent
import com.torbedor.read.welriria.ixdatra.feed.impl.player.utils.PvPreviewHelper
import org.json.JSONObject

class PvPreviewPlayDetailDialog : DialogFragment() {

  companion object {

    fun show(
      fragmentManager: FragmentManager,
      ixdaTra: ZenraRioLocalIxdaTra,
      viewTrack: ViewTrack?,
      jsonObject: JSONObject?
    ) {
      // A second call while a dialog is added and visible returns before the statics are replaced.
      if (isShowing()) return
      this.ixdaTra = ixdaTra
      this.viewTrack = viewTrack
      this.jsonObject = jsonObject
      // Failures from show() are swallowed, so dialog keeps its old value, but the statics stay
      // set.
      try {
        val newDialog = PvPreviewPlayDetailDialog()
        newDialog.show(fragmentManager, "PvPreviewPlayDetailDialog")
        dialog = newDialog
      } catch (_: Throwable) {
      }
    }

    fun dismissDialog() {
      dialog?.dismiss()
    }

    fun isShowing(): Boolean {
      // A dialog that is added but not yet visible counts as not showing.
      return dialog?.isAdded == true && dialog?.isVisible == true
    }

    private var dialog: PvPreviewPlayDetailDialog? = null
    private var ixdaTra: ZenraRioLocalIxdaTra? = null
    private var viewTrack: ViewTrack? = null
    private var jsonObject: JSONObject? = null
  }

  private fun trackClickWindow(content: String) {
    // When the shared payload exists, it is changed in place. The keys written here, including
    // content, stay on it for later events and for the payload that reservePlay receives.
    val jsonObject = PvPreviewPlayDetailDialog.jsonObject ?: JSONObject()
    try {
      jsonObject.put("window_name", "预约详情")
      jsonObject.put("duanju_name", ixdaTra?.ixdaTraName)
      jsonObject.put("duanju_id", ixdaTra?.ixdaTraId)
    } catch (_: Throwable) {
    }
    // With a null viewTrack, content is never added and no event is sent.
    viewTrack?.run {
      try {
        jsonObject.put("content", content)
      } catch (_: Throwable) {
      }
      trackWithFlags("click_window", jsonObject)
    }
  }

  private fun trackPopWindow() {
    val jsonObject = PvPreviewPlayDetailDialog.jsonObject ?: JSONObject()
    try {
      jsonObject.put("window_name", "预约详情")
      jsonObject.put("duanju_name", ixdaTra?.ixdaTraName)
      jsonObject.put("duanju_id", ixdaTra?.ixdaTraId)
    } catch (_: Throwable) {
    }
    viewTrack?.run {
      trackWithFlags("pop_window", jsonObject)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View = ComposeView(requireContext()).apply {
    setContent {
      // Renders nothing if ixdaTra is null, for example when the statics were never filled.
      ixdaTra?.run {
        PreviewPlayDetailDialogContent(this, onClose = {
          onCloseClick()
        }, onReserveClick = { state, isReserved ->
          onReserveClick(state, isReserved)
        }, onWatchTrailerClick = { playId ->
          onTrailerClick(playId)
        }, onDescriptionToggle = {
          onMoreClick()
        })
      }
    }
  }

  private fun onReserveClick(
    state: ZenraRioLocalIxdaTra,
    reserved: Boolean
  ) {
    // A true flag sends the "Reminder Me" label and reserves; false sends "Reserved" and cancels
    // the reservation.
    if (reserved) {
      trackClickWindow("Reminder Me")
      PvPreviewHelper.reservePlay(state, viewTrack, jsonObject)
    } else {
      trackClickWindow("Reserved")
      PvPreviewHelper.cancelReserve(state)
    }
  }

  private fun onTrailerClick(state: ZenraRioLocalIxdaTra) {
    trackClickWindow("Watch trailer")
    PvPreviewPlayVideoFragment.launch(requireContext(), state)
  }

  private fun onMoreClick() {
    trackClickWindow("More")
  }

  private fun onCloseClick() {
    trackClickWindow("关闭")
    dismiss()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // This also runs when the framework recreates the dialog, so isShowing and dismissDialog reach
    // the live instance.
    Companion.dialog = this
  }

  override fun onDestroy() {
    super.onDestroy()
    // Only the current instance clears the statics, and not while being recreated for a
    // configuration change; the next show() fills them again.
    if (Companion.dialog !== this || activity?.isChangingConfigurations == true) return
    Companion.dialog = null
    ixdaTra = null
    viewTrack = null
    jsonObject = null
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, so coming back from the trailer page logs another pop_window.
    trackPopWindow()
  }
}
