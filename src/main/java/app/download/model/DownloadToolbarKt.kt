/*
 * Draws the download screen's top bar: a centered title, a back control at the start edge and,
 * when asked for, an edit control at the end edge, all layered inside one full-size Box. The back
 * control forwards a back press to the activity's dispatcher, taken from the composition, so it
 * behaves like the system back action. The edit control only calls the caller's onEditClick
 * callback.
 */
package app.download.model

import app.common.CommonDrawableRes
import app.theme.AppTypography
import app.theme.DrawableRes
import app.theme.StringRes
import app.theme.ThemeColors
import ui.clickableDefault

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@Composable
fun DownloadToolbar(showEdit: Boolean, onEditClick: () -> Unit) {
    // Read here because a composition local can't be read inside the non-composable click lambda.
    // It is null when no owner is provided, and then the safe calls below make a tap do nothing.
    val backDispatcherOwner = LocalOnBackPressedDispatcherOwner.current

    Box(
        Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ){
        // Aligned to the center of the whole box, so its position does not shift with which side
        // controls are shown.
        Text(
            modifier = Modifier
                .align(Alignment.Center),
            text = stringResource(StringRes.downloadTitle),
            color = ThemeColors.current().textPrimary(),
            style = AppTypography.current().toolbarTitle()
        )
        // The tap area spans the full bar height. The start padding comes before clickableDefault,
        // so the 16dp inset stays outside the tappable region.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .align(Alignment.CenterStart)
                .then(Modifier.padding(start = 16.dp))
                .clickableDefault {
                    backDispatcherOwner?.onBackPressedDispatcher?.onBackPressed()
                }
        ){
            // Tint Unspecified keeps the drawable's own colors.
            Icon(
                modifier = Modifier.align(Alignment.Center),
                painter = painterResource(DrawableRes.icBack),
                contentDescription = null,
                tint = Color.Unspecified
            )
        }

        // When false, the end control is not composed at all, so no invisible tap area is left
        // behind.
        if (showEdit) {
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .align(Alignment.CenterEnd)
                    .then(Modifier.padding(end = 16.dp))
                    .clickableDefault(onClick = onEditClick)
            ){
                Icon(
                    modifier = Modifier.align(Alignment.Center),
                    painter = painterResource(CommonDrawableRes.icEdit),
                    contentDescription = null,
                    tint = Color.Unspecified
                )
            }
        }



    }
}
