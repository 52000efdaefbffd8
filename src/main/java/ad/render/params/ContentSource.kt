/*
 * Marker interface with no members, implemented here by UrlContent and XmlContent.
 */
package ad.render.params

interface ContentSource
