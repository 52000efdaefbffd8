/*
 * Marker interface with no members, implemented here by ImageAsset and ResourceImageSource.
 */
package ad.render.params

interface ImageSource
