/*
 * Renders an ad's text element as one TextView styled from appearanceParams. createView returns
 * the TextView built at construction, so bindContent and applyLayout both act on the view it hands
 * out. bindContent sets the text, then applies each optional style value only when it is present
 * (and, for font size and max lines, only when positive), and reports the bind to adFormListener
 * last. applyLayout either passes the view, corner radius and stroke to the shimmer, or builds a
 * background drawable itself and pads the text to clear the stroke.
 */
package ad.text

import adcontent.AdFormListener
import adcontent.BaseAdContent
import adevents.EventCallback
import ad.render.params.AdElementParams
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import io.bidmachine.rendering.internal.detector.brokencreative.a_2
import io.bidmachine.rendering.internal.i_2
import io.bidmachine.rendering.internal.y_2
import app.media.resolver.MediaSourceResolver
import app.DimensionUtil

class TextAdContent(
    context: Context,
    assetsHolder: Any,
    repository: MediaSourceResolver,
    adElementParams: AdElementParams,
    adFormListener: AdFormListener,
    eventCallback: EventCallback,
    brokenCreativeDetector: a_2
) : BaseAdContent(
    context,
    assetsHolder,
    repository,
    adElementParams,
    adFormListener,
    eventCallback,
    brokenCreativeDetector
) {

    private val textView = TextView(context)

    override fun createView(): View = textView

    override fun bindContent() {
        textView.text = adElementParams.text
        val textColor = appearanceParams.strokeColor
        if (textColor != null) {
            textView.setTextColor(textColor.toInt())
        }

        val fontSize = appearanceParams.fontSize
        // A null, zero or negative size leaves the TextView's existing size unchanged; a valid
        // size is taken as dp, not sp.
        if (fontSize != null && fontSize > 0f) {
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                fontSize
            )
        }

        val fontStyle = appearanceParams.fontStyle
        if (fontStyle != null) {
            textView.typeface = Typeface.create(Typeface.DEFAULT, fontStyle.typeface)
        }

        val maxLines = appearanceParams.textMaxLines
        if (maxLines != null && maxLines > 0) {
            textView.maxLines = maxLines
        }

        val lineSpacing = appearanceParams.resolveTextLineSpacing(context)
        if (lineSpacing != null) {
            // The resolved spacing is added in pixels, and a multiplier of 1 leaves the font's own
            // line height as it is.
            textView.setLineSpacing(lineSpacing.toFloat(), 1f)
        }

        // Vertical centering is always set, and the horizontal bits come from the params, so text
        // is centered vertically in every case.
        textView.gravity = Gravity.CENTER_VERTICAL or appearanceParams.textHorizontalGravity.value

        val shadowColor = appearanceParams.shadowColor
        if (shadowColor != null) {
            // The shadow's x offset, y offset and blur radius are all one density-scaled dp.
            val shadowOffset = DimensionUtil.dp(context, 1f).toFloat()
            val shadowRadius = DimensionUtil.dp(context, 1f).toFloat()
            textView.setShadowLayer(
                shadowRadius,
                shadowOffset,
                shadowOffset,
                shadowColor.toInt(),
            )
        }

        // Dropping font padding removes the extra space above and below the glyphs, so the stroke
        // padding set in applyLayout controls the insets.
        textView.includeFontPadding = false

        // The listener is called only after every style value has been applied.
        adFormListener.onBind(this)
    }

    override fun applyLayout(view: View, shimmer: y_2?) {
        val cornerRadius = appearanceParams.resolveCornerRadius(context)
        val stroke = appearanceParams.createStrokeParams(context)

        // With a shimmer, no drawable is built here and the stroke padding below is not applied.
        if (shimmer != null) {
            shimmer.m(frame, textView, cornerRadius, stroke)
        } else {
            val drawable = i_2()
            drawable.j(appearanceParams.resolveBackgroundColor())
            drawable.e(cornerRadius)

            // The text is inset by the stroke width on each side, shifted up by 2dp. For example,
            // with a 4px stroke and 2dp equal to 4px, the padding is left 4, top 0, right 4,
            // bottom 8.
            if (stroke != null) {
                drawable.i(stroke.strokeWidthPx, stroke.strokeColor)
                textView.setPadding(
                    stroke.strokeWidthPx,
                    stroke.strokeWidthPx - DimensionUtil.dp(context, 2f),
                    stroke.strokeWidthPx,
                    stroke.strokeWidthPx + DimensionUtil.dp(context, 2f)
                )
            }

            textView.background = drawable
        }
    }
}
