/*
 * Lookup interface whose companion find() always returns null.
 */
package lookup

interface Lookup {
    companion object Holder {
        fun find() : Lookup? {
            return null
        }
    }
}
