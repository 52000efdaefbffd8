/*
 * Pairs a stroke width in pixels with its color.
 */
package ad.render.params

class StrokeStyle(
    val strokeWidthPx: Int,
    val strokeColor: Int
)
