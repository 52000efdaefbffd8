/*
 * Uses a ComposeView as the item view of a RecyclerView row and keeps a private Compose mutable
 * state that starts as null.
 */
package app.ixdatra.adapter

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView

class PvComposeViewHolder(
    val composeView: ComposeView
) : RecyclerView.ViewHolder(composeView) {
    private val composeState: MutableState<Any?> = mutableStateOf(null)
}
