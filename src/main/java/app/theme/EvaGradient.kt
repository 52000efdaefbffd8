/*
 * Wraps an optional EvaColor as an immutable theme value; equality and hashing use only that
 * color, and a null color hashes to 0.
 */
package app.theme

import androidx.compose.runtime.Immutable

@Immutable
class EvaGradient(private val evaColor: EvaColor? = null) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EvaGradient) return false

        if (evaColor != other.evaColor) return false

        return true
    }

    override fun hashCode(): Int {
        return evaColor?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "PvEvaGradient(evaColor=$evaColor)"
    }
}
