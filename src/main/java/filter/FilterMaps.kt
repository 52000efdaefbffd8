/*
 * Copy-on-write helpers that update a category-to-option selection map and wrap it into a result.
 */
package filter

fun Map<String?, PvFilterOption?>.withOption(
    categoryId: String?,
    option: PvFilterOption?
): Map<String?, PvFilterOption?> = toMutableMap().apply { put(categoryId, option) }


fun Map<String?, PvFilterOption?>.toFilterResult(): PvFilterResult {
    return PvFilterResult(selections = this)
}
