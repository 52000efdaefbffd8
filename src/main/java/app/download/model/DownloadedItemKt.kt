/*
 * Draws one row of the downloaded list for a SeriesDownloadGroup: an optional selection mark, the
 * series cover, and then the series name above an episode count. The whole row is one click target
 * wired to onClick. The selection mark has no handler of its own, so any selecting happens through
 * that callback and shows up here through isSelected().
 */
package app.download.model

import app.common.CommonDrawableRes
import app.theme.AppTypography
import app.theme.StringRes
import app.theme.ThemeColors
import app.ui.EvaImageCover
import ui.clickableDefault

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun DownloadedItem(
    uiState: SeriesDownloadGroup,
    showIcon: Boolean = false,
    onClick:() -> Unit){
    // The padding comes before clickableDefault, so the 16dp horizontal and 8dp vertical margins
    // are not part of the tappable area.
    Row(modifier = Modifier
        .fillMaxWidth()
        .then(Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
        .clickableDefault(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically) {

        if (showIcon) {
            // Picks icChecked when isSelected() is true and icUnchecked otherwise. It only shows
            // state and takes no input.
            Icon(modifier = Modifier,
                painter = painterResource(if (uiState.isSelected()) CommonDrawableRes.icChecked else CommonDrawableRes.icUnchecked),
                contentDescription = null,
                tint = Color.Unspecified
            )
        }
        // Fixed at 72 by 96 dp, a 3:4 portrait cover, whatever the image's own size.
        EvaImageCover(imageUrl = uiState.series().cover,
            cornerRadius = 4.dp,
            modifier = Modifier.size(72.dp, 96.dp)
        )
        // The Row measures this last, so fillMaxWidth takes only the width left after the icon,
        // the cover and the 12dp gaps.
        Column(modifier = Modifier
            .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null name shows as an empty line. Long names are cut to two lines with an
            // ellipsis.
            Text(
                text = uiState.series().name ?: "",
                color = ThemeColors.current().textPrimary(),
                style = AppTypography.current().itemTitle(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )

            Spacer(modifier = Modifier.height(8.dp))

            // The argument is the size of the episodes() list, so a group with 3 episodes passes 3
            // into the episodeCount format string.
            Text(
                text = stringResource(StringRes.episodeCount,uiState.episodes().size),
                color = ThemeColors.current().textSecondary(),
                style = AppTypography.current().caption()
            )
        }
    }
}
