package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import app.theme.StringRes2
import image.fetch

/**
 * Asks whether to open the series a deep link named while another series plays: add it to the
 * list, watch it now, or close. The choice goes back through a fragment result.
 */
class PvDoubleConfirmOpenVideoDialogFragment : DialogFragment() {

    data class PvDoubleConfirmDialogData(
        val seriesId: String,
        val seriesName: String,
        val coverUrl: String,
    )

    private val data: PvDoubleConfirmDialogData
        get() = requireArguments().let {
            PvDoubleConfirmDialogData(
                it.getString(KEY_SERIES_ID).orEmpty(),
                it.getString(KEY_SERIES_NAME).orEmpty(),
                it.getString(KEY_COVER_URL).orEmpty(),
            )
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        layout.addView(ImageView(context).apply { fetch(data.coverUrl) })
        layout.addView(TextView(context).apply { text = data.seriesName })
        layout.addView(button(StringRes2.collectTab, ACTION_FAVORITE))
        layout.addView(button(StringRes2.playButtonText, ACTION_CONFIRM))
        layout.addView(button(StringRes2.cancel, ACTION_CLOSE))
        return layout
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        sendResult(ACTION_CLOSE)
    }

    private fun button(textRes: Int, action: String) = Button(requireContext()).apply {
        setText(textRes)
        setOnClickListener {
            sendResult(action)
            dismissAllowingStateLoss()
        }
    }

    private fun sendResult(action: String) {
        parentFragmentManager.setFragmentResult(REQUEST_KEY, Bundle(requireArguments()).apply {
            putString(KEY_ACTION, action)
        })
    }

    companion object {
        private const val REQUEST_KEY = "pv_double_confirm_open_video"
        private const val KEY_ACTION = "action"
        private const val KEY_SERIES_ID = "series_id"
        private const val KEY_SERIES_NAME = "series_name"
        private const val KEY_COVER_URL = "cover_url"
        private const val ACTION_FAVORITE = "favorite"
        private const val ACTION_CONFIRM = "confirm"
        private const val ACTION_CLOSE = "close"

        fun setResultListener(
            fragmentManager: FragmentManager,
            owner: LifecycleOwner,
            onAddToFavorites: (PvDoubleConfirmDialogData) -> Unit,
            onConfirmOpenVideo: (PvDoubleConfirmDialogData) -> Unit,
            onClose: (PvDoubleConfirmDialogData) -> Unit,
        ) {
            fragmentManager.setFragmentResultListener(REQUEST_KEY, owner) { _, result ->
                val data = PvDoubleConfirmDialogData(
                    result.getString(KEY_SERIES_ID).orEmpty(),
                    result.getString(KEY_SERIES_NAME).orEmpty(),
                    result.getString(KEY_COVER_URL).orEmpty(),
                )
                when (result.getString(KEY_ACTION)) {
                    ACTION_FAVORITE -> onAddToFavorites(data)
                    ACTION_CONFIRM -> onConfirmOpenVideo(data)
                    else -> onClose(data)
                }
            }
        }

        fun show(fragmentManager: FragmentManager, data: PvDoubleConfirmDialogData) {
            PvDoubleConfirmOpenVideoDialogFragment().apply {
                arguments = bundleOf(
                    KEY_SERIES_ID to data.seriesId,
                    KEY_SERIES_NAME to data.seriesName,
                    KEY_COVER_URL to data.coverUrl,
                )
            }.show(fragmentManager, REQUEST_KEY)
        }
    }
}
