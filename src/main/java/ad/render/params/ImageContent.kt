/*
 * Adapts an ImageRef into a Content by holding it as a property.
 */
package ad.render.params

class ImageContent(val image: ImageRef) : Content
