/*
 * Episodes event with no data. As a plain class, its instances compare by identity.
 */
package app.unlock

class NoOpEvent : EpisodesEvent
