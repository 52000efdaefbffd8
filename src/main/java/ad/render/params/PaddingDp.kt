/*
 * Stores four padding values in dp and parses them from a comma-separated left,top,right,bottom
 * string; applyPadding in ViewPadding.kt converts them to pixels for a view.
 */
package ad.render.params

class PaddingDp(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float
) {
    val isEmpty: Boolean
        get() = left == 0f && top == 0f && right == 0f && bottom == 0f

    companion object {
        @JvmStatic
        fun parse(value: String?): PaddingDp? {
            val parts = value?.split(",")
            // A null string or fewer than four parts yields null, while parts after the fourth are
            // ignored, so "1,2,3,4,5" parses as 1, 2, 3, 4.
            if (parts == null || parts.size < 4) {
                return null
            }
            return try {
                PaddingDp(
                    parts[0].trim().toFloat(),
                    parts[1].trim().toFloat(),
                    parts[2].trim().toFloat(),
                    parts[3].trim().toFloat()
                )
            } catch (e: Exception) {
                // Any part that is not a number, as in "1,a,3,4", makes the whole result null
                // rather than a partial padding.
                null
            }
        }
    }
}
