/*
 * Identifies an image by its resource name as an ImageSource.
 */
package ad.render.params

class ResourceImageSource(val resourceName: String) : ImageSource
