/*
 * Shows a gray message centered in an otherwise empty page, with the text taken from the arguments
 * set by newInstance; for tracking it reports itself with the display name "blank".
 */
package com.torbedor.read.welriria.business.base

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.track.TrackInfo

class PvBlankFragment : PvFragmentBase(), TrackInfo {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val layout = FrameLayout(context)
        val textView = TextView(context).apply {
            text = arguments?.getString("errorMsg").toString()
            setTextColor(Color.GRAY)
            gravity = Gravity.CENTER
        }
        // Width matches the parent and height wraps the text, and both the layout gravity and the
        // text gravity center it, so the message sits in the middle of the page.
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
        layout.addView(textView, lp)
        return layout
    }


    override fun onResume() {
        super.onResume()
    }

    override fun getDisplayType(): String? = "空白页面"

    override fun getDisplayName(): String? = "blank"

    companion object Factory {
        /**
         * Passing the message through arguments rather than a field keeps it available when the
         * fragment is recreated from saved state.
         */
        fun newInstance(errorMsg: String): PvBlankFragment {
            return PvBlankFragment().apply {
                arguments = Bundle().apply {
                    putString("errorMsg", errorMsg)
                }
            }
        }
    }

}
