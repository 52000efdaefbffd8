/*
 * Holds a single ContentSource reference in a read-only property.
 */
package ad.render.params

class ContentSourceWrapper(val source: ContentSource)
