/*
 * Renders one Text that shrinks its own font over successive layout passes. Each overflowing
 * layout lowers the remembered size, which recomposes and lays the text out again, until it fits
 * or the next step would fall below minFontSize. At that point the overflow mode switches from
 * clipping to an ellipsis.
 */
package app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

@Composable
fun AutoSizeText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle,
    minFontSize: TextUnit,
    align: TextAlign? = null,
    color: Color = style.color,
    fontSize: TextUnit = style.fontSize,
    maxLines: Int = 1
) {
    // Keyed on text, so a new string restarts from the full fontSize and clears the ellipsis flag;
    // a change to fontSize or style alone keeps the shrunken size.
    var resizedFontSize by remember(text) {
        mutableStateOf(fontSize)
    }

    var ellipsis by remember(text) {
        mutableStateOf(false)
    }

    Text(
        text = text,
        modifier = modifier,
        style = style.copy(color = color, fontSize = resizedFontSize),
        textAlign = align,
        softWrap = false,
        maxLines = maxLines,
        overflow = if (ellipsis) TextOverflow.Ellipsis else TextOverflow.Clip,
        onTextLayout = { readLayoutResult ->
            // Shrink the font by 10% per layout pass until it fits or reaches the minimum size
            if (readLayoutResult.hasVisualOverflow) {
                // With fontSize 20sp and minFontSize 12sp, the size steps 20, 18, 16.2, 14.58,
                // 13.12; the next step, 11.81, is below 12, so the size stays at 13.12 and the
                // ellipsis is turned on.
                if (resizedFontSize * 0.9f >= minFontSize) {
                    resizedFontSize = resizedFontSize * 0.9f
                } else {
                    if (!ellipsis) {
                        ellipsis = true
                    }
                }
            }else{
                if (!ellipsis) {
                    ellipsis = true
                }
            }
        }
    )
}
