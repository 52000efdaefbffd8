/*
 * Builds a confirm dialog in code. A vertical LinearLayout holds the title, message, cancel and
 * confirm TextViews, with padding of 20dp outside and half that above and below each child. Clicks
 * go to the callback set through setCallback or i; with no callback set, a click does nothing.
 * Several setters are aliases that delegate to one another, and the confirmed flag is only stored
 * for callers to read.
 */
package app.callback

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Title, message and two buttons. The cancel button calls the callback's onStart and the confirm
 * button its onStop; closing is left to the callback.
 */
class ConfirmDialog(context: Context) : BaseDialog(context) {

    /**
     * Stays hidden until setTitleText receives non-empty text.
     */
    private val titleView = TextView(context).apply { textSize = 17f; visibility = View.GONE }
    private val contentView = TextView(context).apply { textSize = 14f }
    private val cancelButton = TextView(context).apply { gravity = Gravity.CENTER }
    private val confirmButton = TextView(context).apply { gravity = Gravity.CENTER }
    private var callback: Callback? = null
    private var confirmed = false

    init {
        // Example: at density 2.0, padding is 40px, so each child gets 20px above and below it.
        val padding = (20 * context.resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            listOf(titleView, contentView, cancelButton, confirmButton).forEach {
                addView(it)
                it.setPadding(0, padding / 2, 0, padding / 2)
            }
        })
        // The lambdas read callback when clicked, so a callback set after construction is still
        // used.
        cancelButton.setOnClickListener { callback?.onStart() }
        confirmButton.setOnClickListener { callback?.onStop() }
    }

    fun setTitleText(text: CharSequence?) {
        titleView.text = text
        titleView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Overrides Dialog.setTitle so the text goes to titleView, since BaseDialog removes the window
     * title.
     */
    override fun setTitle(title: CharSequence?) = setTitleText(title)

    fun setContentText(text: CharSequence?) {
        contentView.text = text
    }

    fun setMessage(text: CharSequence?) = setContentText(text)

    fun setConfirmText(text: CharSequence?) {
        confirmButton.text = text
    }

    fun setPositiveText(text: CharSequence?) = setConfirmText(text)

    fun setCancelText(text: CharSequence?) {
        cancelButton.text = text
    }

    fun setNegativeText(text: CharSequence?) = setCancelText(text)

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun i(callback: Callback) = setCallback(callback)

    fun setConfirmed(confirmed: Boolean) {
        this.confirmed = confirmed
    }

    fun isConfirmed(): Boolean = confirmed
}
