/*
 * Turns a map from category id to chosen option into either a query string of ids or a small JSON
 * object keyed by category titles.
 */
package filter

data class PvFilterResult(
    val selections: Map<String?, PvFilterOption?>,
) {

    fun toQueryString(): String {
        val params = selections.mapNotNull { (categoryId, option) ->
            when {
                // Entries with an empty category id or option id are dropped, so {sort: B, type:
                // null} gives "sort=B"; values are not URL-encoded.
                categoryId.isNullOrEmpty() -> null
                option?.id.isNullOrEmpty() -> null
                else -> "$categoryId=${option?.id}"
            }
        }
        return params.joinToString("&")
    }

    fun toJson(filterOptions: List<PvFilterCategory>?): String {
        if (filterOptions == null || filterOptions.isEmpty() || selections.isEmpty()) {
            return "{}" // 如果没有配置数据，返回空 JSON
        }

        val data = mutableMapOf<String?, List<String?>>()

        // 遍历每个分类（按配置顺序）
        filterOptions.forEach { category ->
            val selectedOption = selections[category.id]
            // The output uses titles and labels, not ids; a later category with the same title
            // overwrites an earlier one.
            if (selectedOption != null && !selectedOption.label.isNullOrEmpty() && !category.title.isNullOrEmpty()) {
                data[category.title] = listOf(selectedOption.label)
            }
        }

        // Also returns {} when no category had a usable selection.
        if (data.isEmpty()) return "{}"

        // Built by hand without escaping, giving for example {"Sort": ["Newest"]}; quotes inside
        // titles or labels pass through unchanged.
        return data.entries.joinToString(", ", prefix = "{", postfix = "}") { (key, value) ->
            "\"$key\": [${value.joinToString(", ") { "\"$it\"" }}]"
        }
    }

}
