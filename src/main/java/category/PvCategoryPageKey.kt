/*
 * Data class that keys a category page by its section cursor string.
 */
package category

data class PvCategoryPageKey(
    val sectionCursor: String
)
