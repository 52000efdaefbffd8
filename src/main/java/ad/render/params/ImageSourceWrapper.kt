/*
 * Holds a single ImageSource reference in a read-only property.
 */
package ad.render.params

class ImageSourceWrapper(val source: ImageSource)
