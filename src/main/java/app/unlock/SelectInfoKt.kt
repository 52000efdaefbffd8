package app.unlock

// SelectInfo's (selected, total) read through the Pair extensions of SelectCountKt.
val SelectInfo.selectedCount: Int get() = value.selectedCount

val SelectInfo.unselectCount: Int get() = value.unselectCount

val SelectInfo.isActive: Boolean get() = value.isActive

val SelectInfo.isAllSelected: Boolean get() = value.isAllSelected
