/*
 * Holds a marker Factory interface and a factory property whose getter always returns null.
 */
package app.image3

object ImageFactoryHolder {

    interface Factory

    val factory: Factory?
        get() {
            return null
        }
}
