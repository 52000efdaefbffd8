/*
 * Draws a top bar with a back icon and a centered title, padded below the top system bar only. The
 * outer Box takes that inset padding, and the inner Row keeps a fixed height under it. Taps on the
 * icon reach the caller's onBackClick through a debounced click modifier. The bar holds no state
 * of its own.
 */
package mine2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.AppTypography2
import app.theme.EvaFontFamilies
import app.theme.PvShimmerMetrics
import app.theme.ThemeColors
import app.ui.clickableWithDebounce

@Composable
fun CommonTitleBar(
    title: String,
    onBackClick: () -> Unit
) {
    // Only the top inset is applied, so the bar's total height is the status bar height plus the
    // Row's 50dp, with no side or bottom padding.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .windowInsetsPadding(
                // 仅避让顶部系统栏
                WindowInsets.systemBars.only(
                    WindowInsetsSides.Top
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // The icon takes its own width plus 32dp of horizontal padding, and the weighted Text
        // fills whatever width is left.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 返回按钮
            val backImgModifier = Modifier.padding(
                start = 16.dp,
                top = 13.dp,
                end = 16.dp,
                bottom = 16.dp
            )
            // The Row centers the padded icon vertically, but the padding is 13dp on top and 16dp
            // below, so the icon sits 1.5dp above the middle. A null contentDescription means
            // accessibility services will not announce it.
            Image(
                painter = painterResource(PvShimmerMetrics.BACK),
                contentDescription = null,
                modifier = backImgModifier.clickableWithDebounce {
                    onBackClick()
                }
            )

            // 标题
            // The 56dp end padding offsets the back button so the centered title sits nearer the
            // bar's middle. End padding mirrors with layout direction, so in RTL it stays on the
            // side away from the back button.
            Text(
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        start = 0.dp,
                        end = 56.dp
                    ),
                text = title,
                color = ThemeColors.colors().titleTextColor(),
                style = AppTypography2.typography().titleStyle().copy(
                    fontFamily = EvaFontFamilies.medium()
                ),
                textAlign = TextAlign.Center
            )
        }
    }
}
