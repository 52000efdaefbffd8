/*
 * Single-method callback that implementers run when an operation finishes.
 */
package app.libbase

interface PvCompletionCallback {
    fun onFinished()
}
