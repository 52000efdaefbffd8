package recycler

/** The mixed-item list adapter, in app.adapter. */
typealias EpisodeAdapter = app.adapter.EpisodeAdapter
