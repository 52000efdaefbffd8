/*
 * ContentSource listing one or more URLs; the single-URL constructor wraps its argument in a
 * one-element list.
 */
package ad.render.params

class UrlContent(val urls: List<String>) : ContentSource {
    constructor(url: String) : this(listOf(url))
}
