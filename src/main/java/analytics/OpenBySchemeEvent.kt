/*
 * Analytics event for an opening by scheme. Gson writes position, link and scheme under the JSON
 * keys position, link and type, and a fixed task string goes to the ErrorReporter constructor.
 * Equality and hashing use all three fields, and a null link or scheme adds 0 to the hash.
 */
package analytics

import com.google.gson.annotations.SerializedName

import tracking.ErrorReporter

internal class OpenBySchemeEvent(
    @SerializedName("position") private val position: String,
    @SerializedName("link") private val link: String?,
    @SerializedName("type") private val scheme: String?,
) : ErrorReporter("task_rd_tech_open_by_scheme") {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OpenBySchemeEvent) return false

        if (position != other.position) return false
        if (link != other.link) return false
        if (scheme != other.scheme) return false

        return true
    }

    override fun hashCode(): Int {
        var result = position.hashCode()
        result = 31 * result + (link?.hashCode() ?: 0)
        result = 31 * result + (scheme?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PvOpenBySchemePlayPage(position=$position, link=$link, scheme=$scheme)"
    }
}
