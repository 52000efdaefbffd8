/*
 * Builds the download screen's edit-mode layout in Compose: a 50dp top bar, a content area, and an
 * optional bottom strip. EditScreen takes all of its state from one SelectionState. It shows
 * EditToolBar while in edit mode and DownloadToolbar otherwise, and passes back presses and
 * select-all, cancel and delete clicks back to that same object. The bottom strip is a delete bar
 * in edit mode, storage info when showStorageInfo is set outside edit mode, or nothing at all.
 * EditToolBar keeps no state and only draws from the flag and callbacks it is given.
 */
package app.download.model

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.DrawableRes2
import app.theme.AppTypography2
import app.theme.StringRes2
import app.theme.ThemeColors
import app.theme.ThemeDrawables
import ui.clickableDefault as appClickable
import app.unlock.isAllSelected
import app.unlock.selectedCount
import app.unlock.totalCount

@Composable
fun EditScreen(
    editState: SelectionState,
    showStorageInfo: Boolean,
    content: @Composable BoxScope.() -> Unit
) {

    // Back presses are caught only while in edit mode, where they reset the mode instead of
    // leaving the screen. Outside edit mode the handler is disabled, so back presses go to the
    // other handlers.
    BackHandler(enabled = editState.isEditMode) {
        editState.resetEditMode()
    }

    Column(Modifier.navigationBarsPadding()) {
        Box(Modifier.statusBarsPadding().height(50.dp)) {
            if (editState.isEditMode) {
                EditToolBar(
                    isAllSelected = editState.selectionSummary.isAllSelected,
                    onSelectAllClick = { editState.onSelectAllClick(editState) },
                    onCancelClick = { editState.exitEditMode() }
                )
            } else {
                // The edit button is offered only when there is at least one item. For example, a
                // totalCount of 0 hides it, so edit mode can't be entered from this toolbar on an
                // empty list.
                DownloadToolbar(showEdit = editState.selectionSummary.totalCount > 0) {
                    editState.enterEditMode()
                }
            }
        }
        // The weight gives the content all the height left over after the toolbar and bottom
        // strip. This keeps the bottom strip pinned below the content.
        Box(Modifier.weight(1f)) {
            content()
        }
        if (editState.isEditMode) {
            // The whole 52dp strip is the click target for delete, not just the icon and label.
            Box(
                Modifier
                    .navigationBarsPadding()
                    .fillMaxWidth()
                    .height(52.dp)
                    .appClickable { editState.onDeleteClick(editState) }
            ) {
                Row(
                    Modifier.align(Alignment.Center),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With nothing selected, the icon and label both drop to 30% alpha of iconTint
                    // so the bar looks disabled. Sharing one tint keeps the icon and text matched.
                    val tint = if (editState.selectionSummary.selectedCount == 0) {
                        ThemeColors.current.iconTint.copy(0.3f)
                    } else ThemeColors.current.iconTint
                    Icon(
                        painterResource(ThemeDrawables.deleteIcon),
                        contentDescription = null,
                        tint = tint
                    )
                    // From one selected item upward, the label switches to the count format. For
                    // example, 3 selected items pass 3 as the format argument.
                    Text(
                        if (editState.selectionSummary.selectedCount == 0) stringResource(StringRes2.deleteLabel)
                        else stringResource(StringRes2.deleteCountLabel, editState.selectionSummary.selectedCount),
                        color = tint,
                        style = AppTypography2.current.bodyStyle
                    )
                }
            }
        } else if (showStorageInfo) {
            StorageInfoUI()
        }
    }
}

@Composable
fun EditToolBar(
    isAllSelected: Boolean,
    onSelectAllClick: () -> Unit,
    onCancelClick: () -> Unit
) {
    // Select-all sits at the start and cancel at the end, both filling the height of the parent
    // toolbar box.
    Box(Modifier.fillMaxSize()) {
        Row(
            Modifier
                .fillMaxHeight()
                .align(Alignment.CenterStart)
                .padding(start = 16.dp)
                .appClickable(onClick = onSelectAllClick),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Color.Unspecified keeps the checkbox drawable's own colours instead of tinting it.
            Icon(
                painterResource(
                    if (isAllSelected) DrawableRes2.checkboxChecked
                    else DrawableRes2.checkboxUnchecked
                ), null, tint = Color.Unspecified
            )
            // When everything is selected, the label flips to deselect-all, so the same click
            // reads as a toggle.
            Text(
                stringResource(if (isAllSelected) StringRes2.deselectAll else StringRes2.selectAll),
                color = ThemeColors.current.textColor,
                style = AppTypography2.current.bodyStyle
            )
        }
        Box(
            Modifier
                .fillMaxHeight()
                .align(Alignment.CenterEnd)
                .padding(end = 16.dp)
                .appClickable(onClick = onCancelClick)
        ) {
            Text(
                stringResource(StringRes2.cancel),
                Modifier.align(Alignment.Center),
                color = ThemeColors.current.textColor,
                style = AppTypography2.current.bodyStyle
            )
        }
    }
}
