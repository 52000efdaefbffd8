/*
 * Holds the optional styling of an element, where null means not set. Its dp sizes are turned into
 * pixels through RenderUtils.dpToPx with a Context. Apart from fillColor, nothing is resolved at
 * construction; the resolve methods apply their defaults on each call.
 */
package ad.render.params

import ad.render.util.RenderUtils
import android.content.Context
import android.graphics.Color
import io.bidmachine.rendering.model.FontStyleType
import io.bidmachine.rendering.model.HorizontalGravity

class AppearanceParams(
    val background: BackgroundParams? = null,
    val backgroundColor: Int? = null,
    val visible: Boolean? = null,
    val clickable: Boolean? = null,
    val opacity: Float? = null,
    val fontSize: Float? = null,
    val fontStyleType: FontStyleType? = null,

    private val isOutlined: Boolean? = null,
    private val strokeWidth: Float? = null,
    val strokeColor: Int? = null,
    fillColor: Int? = null,
    val shadowColor: Int? = null,
    val padding: PaddingDp? = null,
    private val cornerRadius: Float? = null,
    val textMaxLines: Int? = null,
    private val textLineSpacing: Float? = null,
    val textHorizontalGravity: HorizontalGravity = DEFAULT_GRAVITY
) {
    // Falls back to the background color when no fill color is given
    val fillColor: Int? = fillColor ?: backgroundColor

    companion object {
        /**
         * Horizontal text alignment used when the caller passes none.
         */
        private val DEFAULT_GRAVITY = HorizontalGravity.Center
    }

    fun resolveBackgroundColor(defaultValue: Int = Color.TRANSPARENT): Int {
        return backgroundColor ?: defaultValue
    }

    /**
     * Returns a stroke only when isOutlined is true, strokeColor is set, and the width converts to
     * more than zero pixels. For example, an outlined element with a color but strokeWidth 0 gets
     * null, as does a missing width.
     */
    fun createStrokeParams(context: Context): StrokeStyle? {
        if (isOutlined == true) {
            val strokeColor = strokeColor
            if (strokeColor != null) {
                val widthPx = resolveStrokeWidth(context)
                if (widthPx != null && widthPx > 0) {
                    return StrokeStyle(widthPx, strokeColor)
                }
            }
        }
        return null
    }

    /**
     * Converts the dp radius to pixels. When no radius was given, defaultValue is returned as it
     * is, without conversion.
     */
    fun resolveCornerRadius(context: Context, defaultValue: Int = 0): Int {
        val cornerRadius = cornerRadius
        if (cornerRadius != null) {
            return RenderUtils.dpToPx(context, cornerRadius)
        }
        return defaultValue
    }

    /**
     * Returns null when no width was given, which createStrokeParams treats as no stroke.
     */
    fun resolveStrokeWidth(context: Context): Int? {
        val strokeWidth = strokeWidth
        if (strokeWidth != null) {
            return RenderUtils.dpToPx(context, strokeWidth)
        }
        return null
    }

    fun resolveTextLineSpacing(context: Context): Int? {
        val textLineSpacing = textLineSpacing
        if (textLineSpacing != null) {
            return RenderUtils.dpToPx(context, textLineSpacing)
        }
        return null
    }
}
