/*
 * Holds a name lowercased with the English locale, so comparisons on lowerName ignore case.
 */
package ad.render.params

import java.util.Locale

class CaseInsensitiveName(name: String) {
    val lowerName: String = name.lowercase(Locale.ENGLISH)
}
