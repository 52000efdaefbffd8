package ui

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier

/** A plain click with the default indication. */
fun Modifier.clickableDefault(enabled: Boolean = true, onClick: () -> Unit): Modifier =
    clickable(enabled = enabled, onClick = onClick)

/** An item's click, the same plain click. */
fun Modifier.clickableItem(enabled: Boolean = true, onClick: () -> Unit): Modifier = clickableDefault(enabled, onClick)
