/*
 * ContentSource holding an XML string in a private property.
 */
package ad.render.params

class XmlContent(private val xml: String) : ContentSource
