/*
 * Closed set of four singleton tags that tell the kinds of search list entries apart.
 */
package search.bean

sealed class SearchItemType {
    object HistoryType : SearchItemType()
    object PopularType : SearchItemType()
    object IxdaTraType : SearchItemType()
    object ResultType : SearchItemType()
}
