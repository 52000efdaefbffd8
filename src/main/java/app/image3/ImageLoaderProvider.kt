/*
 * Holds a marker Loader interface and a loader property whose getter always returns null.
 */
package app.image3

object ImageLoaderProvider {

    val loader: Loader?
        get() {
            return null
        }

    interface Loader

}
