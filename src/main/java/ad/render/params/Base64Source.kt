/*
 * Content source that carries its data as a base64 string.
 */
package ad.render.params

class Base64Source(private val base64: String) : ContentSource {
    fun base64(): String = base64
}
