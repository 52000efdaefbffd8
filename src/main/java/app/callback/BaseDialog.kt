package app.callback

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Window

/**
 * Dialog without a title bar whose window background comes from createBackgroundDrawable: a white
 * card with rounded corners unless a subclass gives another.
 */
open class BaseDialog(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawable(createBackgroundDrawable())
    }

    open fun createBackgroundDrawable(): Drawable = GradientDrawable().apply {
        setColor(Color.WHITE)
        cornerRadius = 12 * context.resources.displayMetrics.density
    }
}
