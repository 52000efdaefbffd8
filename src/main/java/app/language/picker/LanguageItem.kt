/*
 * Holds one picker entry, with a display name, a selection flag and a Locale, compared by value
 * over all three.
 */
package app.language.picker

import java.util.Locale

class LanguageItem(val name: String, var selected: Boolean, val local: Locale) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LanguageItem) return false
        if (name != other.name) return false
        // selected is mutable yet part of equals and hashCode, so toggling it changes the item's
        // hash.
        if (selected != other.selected) return false
        if (local != other.local) return false
        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + selected.hashCode()
        result = 31 * result + local.hashCode()
        return result
    }

    override fun toString(): String {
        return "PvAppLanguageBean(name=$name, selected=$selected, local=$local)"
    }
}
