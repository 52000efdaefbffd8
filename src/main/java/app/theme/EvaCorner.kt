/*
 * An immutable set of four corner sizes, 2, 4, 8 and 12 dp by default, with value equality, so
 * Compose can treat equal instances as unchanged and skip recomposition.
 */
package app.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Immutable
class EvaCorner(
    private val dp2: Dp = 2.dp,
    private val dp4: Dp = 4.dp,
    private val dp8: Dp = 8.dp,
    private val dp12: Dp = 12.dp
) {

    /**
     * Two instances are equal only when all four sizes match, so a theme built from default
     * arguments equals another one built the same way.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EvaCorner) return false

        if (dp2 != other.dp2) return false
        if (dp4 != other.dp4) return false
        if (dp8 != other.dp8) return false
        if (dp12 != other.dp12) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the four hashes in declaration order with multiplier 31, matching the fields
        // equals compares.
        var result = dp2.hashCode()
        result = 31 * result + dp4.hashCode()
        result = 31 * result + dp8.hashCode()
        result = 31 * result + dp12.hashCode()
        return result
    }

    override fun toString(): String {
        return "PvEvaCorner(dp2=$dp2, dp4=$dp4, dp8=$dp8, dp12=$dp12)"
    }
}
