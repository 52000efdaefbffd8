/*
 * Holds three fixed composable lambdas for an unlock display: an empty box content, a row with an
 * icon and a label, and a label on its own. Each public value points to the single instance inside
 * a private object, and that instance only calls a private composable. So every read returns the
 * same lambda object rather than a newly built one.
 */
package app.flowstate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppTypography2
import app.theme.DrawableRes2
import app.theme.StringRes2
import app.theme.ThemeColors

object PlayerUnlockSingletons {
    
    /**
     * Empty content for a BoxScope slot, for callers that need a box lambda but want nothing
     * drawn.
     */
    val boxLambda: @Composable BoxScope.() -> Unit = PlayerUnlockBoxLambda.instance

    private object PlayerUnlockBoxLambda {
        val instance: @Composable BoxScope.() -> Unit = { content() }

        @Composable
        private fun BoxScope.content() {
            // Draws nothing
        }
    }

    
    val rowLambda: @Composable () -> Unit = PlayerUnlockRowLambda.instance

    private object PlayerUnlockRowLambda {
        val instance: @Composable () -> Unit = { content() }

        @Composable
        private fun content() {
            // Icon and label sit 4 dp apart and are centred vertically; the label shares its text
            // style with the text-only lambda but takes a different theme colour.
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // An unspecified tint leaves the drawable's own colours untouched, and the null
                // description marks the icon as decorative for accessibility services.
                Icon(
                    painter = painterResource(DrawableRes2.unlockIcon),
                    contentDescription = null,
                    tint = Color.Unspecified,
                )
                // Limited to one line, so a longer label ends in an ellipsis instead of wrapping.
                Text(
                    text = stringResource(StringRes2.unlockRowLabel),
                    color = ThemeColors.current().unlockRowText(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography2.current().unlockTextStyle(),
                )
            }
        }
    }

    
    val textLambda: @Composable () -> Unit = PlayerUnlockTextLambda.instance

    private object PlayerUnlockTextLambda {
        val instance: @Composable () -> Unit = { content() }

        @Composable
        private fun content() {
            // Same single-line, ellipsized style as the row label, but with its own string and
            // colour and no icon.
            Text(
                text = stringResource(StringRes2.unlockLabel),
                color = ThemeColors.current().unlockLabelText(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography2.current().unlockTextStyle(),
            )
        }
    }

}
