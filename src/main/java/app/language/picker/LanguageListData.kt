/*
 * Gson model whose languages list is read from the JSON "languages" array of strings.
 */
package app.language.picker

import com.google.gson.annotations.SerializedName

class LanguageListData {
    @SerializedName("languages")
    lateinit var languages: ArrayList<String>
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LanguageListData) return false
        if (languages != other.languages) return false
        return true
    }

    override fun hashCode(): Int {
        return languages.hashCode()
    }

    override fun toString(): String {
        return "PvLanguageDisplayData(languageList=$languages)"
    }
}
