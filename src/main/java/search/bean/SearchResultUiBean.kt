package search.bean

import app.zenrario.ZenraRioLocalIxdaTra

/**
 * type stays -1 when not supplied; ixdaTra may be null.
 */
data class SearchResultUiBean(
    val type: Int = -1,  // 搜索结果类型
    val ixdaTra: ZenraRioLocalIxdaTra? = null,
    val searchResultByCode: Boolean = false
) {
    override fun toString(): String {
        return "PvSearchResultUiBean(type=$type, ixdaTra=$ixdaTra, searchResultByCode=$searchResultByCode)"
    }

    companion object {
        const val SIZE = 8
    }

}
