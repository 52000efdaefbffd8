/*
 * A view track that stands for a page and exposes the object that owns it.
 */
package app.track

interface PageTrack : ViewTrack {
    val trackPage: Any
}
