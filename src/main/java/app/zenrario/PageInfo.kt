/*
 * Holds the paging values that Gson reads from a list response: page number and size, totals, a
 * next cursor and a has-more flag. Equality covers all six fields.
 */
package app.zenrario

import com.google.gson.annotations.SerializedName

/**
 * pageNum, totalPage, nextCursor and hasMore are public, while pageSize and totalRecord are
 * private. nextCursor and hasMore default to null rather than 0.
 */
class PageInfo(
    @SerializedName("page_num")
	val pageNum: Int? = 0,
	@SerializedName("page_size")
	private val pageSize: Int? = 0,
	@SerializedName("total_record")
	private val totalRecord: Int? = 0,
	@SerializedName("total_page")
	val totalPage: Int? = 0,
	@SerializedName("next_cursor")
	val nextCursor: String? = null,
	@SerializedName("has_more")
	val hasMore: Boolean? = null,
) {

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is PageInfo) return false

		if (pageNum != other.pageNum) return false
		if (pageSize != other.pageSize) return false
		if (totalRecord != other.totalRecord) return false
		if (totalPage != other.totalPage) return false
		if (nextCursor != other.nextCursor) return false
		if (hasMore != other.hasMore) return false

		return true
	}

	/**
	 * Null and zero fields add 0, so a default instance hashes to 0. An instance with only pageNum
	 * set to 2 hashes to 2 times 31 to the fifth, which is 57258302.
	 */
	override fun hashCode(): Int {
		var result = pageNum?.hashCode() ?: 0
		result = 31 * result + (pageSize?.hashCode() ?: 0)
		result = 31 * result + (totalRecord?.hashCode() ?: 0)
		result = 31 * result + (totalPage?.hashCode() ?: 0)
		result = 31 * result + (nextCursor?.hashCode() ?: 0)
		result = 31 * result + (hasMore?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		return "ZenraRioPageInfo(pageNum=$pageNum, pageSize=$pageSize, totalRecord=$totalRecord, totalPage=$totalPage, nextCursor=$nextCursor, hasMore=$hasMore)"
	}


}
