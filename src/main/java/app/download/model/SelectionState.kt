/*
 * Tracks list selection in edit mode. The selected and total counts come from caller lambdas
 * wrapped in derivedStateOf and are combined into a SelectInfo. It is recomputed only when state
 * read inside those lambdas changes.
 */
package app.download.model

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.unlock.SelectInfo

class SelectionState(
    selectedCount: () -> Int, totalCount: () -> Int, isEditModel: Boolean = false,
    val onSelectAllClick: (SelectionState) -> Unit = {},
    val onDeleteClick: (SelectionState) -> Unit = {}
) {
    private val rawSelectedCount = derivedStateOf(selectedCount)
    private val rawTotalCount = derivedStateOf(totalCount)
    private val summaryState: State<SelectInfo> = derivedStateOf {
        SelectInfo(rawSelectedCount.value to rawTotalCount.value)
    }
    // Observable edit flag, writable only through the three methods below; reset and exit both
    // clear it.
    var isEditMode by mutableStateOf(isEditModel)
        private set
    fun resetEditMode() { isEditMode = false }
    fun enterEditMode() { isEditMode = true }
    fun exitEditMode() { isEditMode = false }
    val selectionSummary get() = summaryState.value.value
}
