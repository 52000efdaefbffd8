/*
 * Builds a horizontal bar in code: a square back button, then a vertical column with a white 16sp
 * title above a white 12sp subtitle. Binding holds the three views so callers can reach them
 * without searching by id.
 */
package app.refresh.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.theme.PvShimmerMetrics

/**
 * The player's title bar: a back arrow, then the title over the episode subtitle.
 */
class ToolBarView(context: Context) : LinearLayout(context) {

    class Binding(val backButton: ImageView, val titleText: TextView, val subtitleText: TextView)

    val binding = Binding(ImageView(context), TextView(context), TextView(context))

    init {
        gravity = Gravity.CENTER_VERTICAL
        /**
         * 44dp in pixels, used as both the width and the height of the back button. At a density
         * of 3 this is 132 pixels.
         */
        val size = (44 * resources.displayMetrics.density).toInt()
        binding.backButton.setImageResource(PvShimmerMetrics.BACK)
        /**
         * CENTER keeps the icon at its own size in the middle of the square, without scaling it.
         */
        binding.backButton.scaleType = ImageView.ScaleType.CENTER
        addView(binding.backButton, LayoutParams(size, size))
        /**
         * The column is added without layout params, so it gets the LinearLayout default of
         * wrap_content.
         */
        val texts = LinearLayout(context).apply { orientation = VERTICAL }
        binding.titleText.setTextColor(Color.WHITE)
        binding.titleText.textSize = 16f
        binding.subtitleText.setTextColor(Color.WHITE)
        binding.subtitleText.textSize = 12f
        texts.addView(binding.titleText)
        texts.addView(binding.subtitleText)
        addView(texts)
    }
}
