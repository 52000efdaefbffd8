/*
 * Lets an object hold one optional Callback, which a lambda can satisfy because it is a fun
 * interface.
 */
package app.libbase

interface PvStateListenable {
    fun interface Callback {
        fun onStateChanged()
    }

    fun setStateListener(listener: Callback?)
}
