/*
 * A Trackable with a parent link, so events and lookups can climb a chain.
 */
package app.track

interface ParentTrack : Trackable {
    //上一级父节点
    val parent2: ParentTrack?
}
