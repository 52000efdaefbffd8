/*
 * Stores one radius per corner and flattens them into an eight-value corner array.
 */
package app.refresh.view

data class CornerRadius(
    val topLeft: Float = 0f,
    val topRight: Float = 0f,
    val bottomRight: Float = 0f,
    val bottomLeft: Float = 0f
) {
    /**
     * Each radius fills both its x and y slots, clockwise from top-left.
     */
    fun toFloatArray(): FloatArray {
        return floatArrayOf(
            topLeft, topLeft,
            topRight, topRight,
            bottomRight, bottomRight,
            bottomLeft, bottomLeft
        )
    }
}
