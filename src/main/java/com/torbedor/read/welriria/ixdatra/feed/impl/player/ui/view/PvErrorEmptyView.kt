/*
 * Error or empty state view: an inflated layout with an icon, a tip and an action button, each set
 * by the host through its own setter. Views are looked up once in init, and the button is made
 * visible there.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.libbase.SoldaTiaUtils
import app.theme.IdRes
import app.theme.LayoutRes

class PvErrorEmptyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var actionButton: TextView
    private var icon: ImageView
    private var tipText: TextView

    init {
        // Inflates into this FrameLayout; each requireViewById throws if the layout lacks that id.
        LayoutInflater.from(context).inflate(LayoutRes.pvErrorEmpty, this)
        actionButton = requireViewById<TextView>(IdRes.actionButton).apply {
            visibility = VISIBLE
        }
        SoldaTiaUtils.setMediumTypeface(actionButton)
        icon = requireViewById(IdRes.icon)
        tipText = requireViewById(IdRes.tip)
    }

    fun setButtonBackground(drawableRes: Int) {
        actionButton.setBackgroundResource(drawableRes)
    }

    /**
     * Wraps the listener so the host gets a no-argument callback.
     */
    fun setButtonClickListener(listener: () -> Unit) {
        actionButton.setOnClickListener { listener() }
    }

    fun setButtonText(btnText: String) {
        actionButton.text = btnText
    }

    fun setIcon(iconRes: Int) {
        icon.setImageResource(iconRes)
    }

    fun setTip(tip: String) {
        tipText.text = tip
    }
}
