/*
 * Holds dp spacing tokens for Compose. Only dp8, dp12, dp16 and dp24 are public, and the role
 * functions map onto them, so sectionGap and medium both return 12dp.
 */
package app.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Immutable holder for recurring spacing values in the design system.
 */
@Immutable
data class PvEvaSpacer(
    private val dp2: Dp = 2.dp,
    private val dp4: Dp = 4.dp,
    private val dp6: Dp = 6.dp,
    val dp8: Dp = 8.dp,
    private val dp10: Dp = 10.dp,
    val dp12: Dp = 12.dp,
    val dp16: Dp = 16.dp,
    private val dp20: Dp = 20.dp,
    val dp24: Dp = 24.dp,
    private val dp32: Dp = 32.dp,
    private val dp40: Dp = 40.dp
) {
    fun startPadding(): Dp = dp16

    fun sectionGap(): Dp = dp12

    fun small(): Dp = dp8

    fun medium(): Dp = dp12

    fun large(): Dp = dp24
}
