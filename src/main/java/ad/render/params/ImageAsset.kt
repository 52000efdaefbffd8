/*
 * Adapts an ImageRef into an ImageSource by holding it as a property.
 */
package ad.render.params

class ImageAsset(val image: ImageRef) : ImageSource
