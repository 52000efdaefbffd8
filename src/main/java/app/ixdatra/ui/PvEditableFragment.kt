/*
 * Declares the edit-mode, select-all, delete-selected and page-resume operations of an editable
 * page.
 */
package app.ixdatra.ui

interface PvEditableFragment {
    fun setSelectAll(isSelected: Boolean)

    fun setPageResumed(isRefresh: Boolean)

    fun enterEditMode()

    fun exitEditMode()

    fun deleteSelected()
}
