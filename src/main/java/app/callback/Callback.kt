/*
 * Declares the start and stop notifications an implementer receives.
 */
package app.callback

interface Callback {

    fun onStart()

    fun onStop()
}
