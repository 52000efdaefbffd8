/*
 * Holds the filter categories and moves selections between them and a map from category id to
 * option.
 */
package filter

data class PvFilterData(
    val categories: List<PvFilterCategory>,
) {
    /**
     * Returns a copy in which each option is marked selected only if its id equals the id of the
     * option chosen for its category; for example, choosing {sort: B} over options A and B marks
     * only B.
     */
    fun applySelections(filterResult: PvFilterResult?): PvFilterData {
        if (filterResult == null) return this
        return copy(
            categories = categories.map { category ->
                val selectedOption = filterResult.selections[category.id]
                category.copy(options = category.options?.map { option ->
                    option.copy(isSelected = option.id == selectedOption?.id)
                })
            }
        )
    }

    fun getSelectedOptions(): Map<String?, PvFilterOption?> {
        // Falls back to a category's first option when none is selected, so every category that
        // has options maps to one; if category ids repeat, the last category wins.
        return categories.associate { it.id to (it.options?.firstOrNull {option -> option.isSelected } ?: it.options?.firstOrNull()) }
    }

    fun getFirstOptions(): Map<String?, PvFilterOption?> {
        return categories.associate { it.id to it.options?.firstOrNull() }
    }
}
