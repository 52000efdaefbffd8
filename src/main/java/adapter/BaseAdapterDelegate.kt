package adapter

/** The row delegate of EpisodeAdapter, in app.adapter. */
typealias BaseAdapterDelegate<T, VH> = app.adapter.BaseAdapterDelegate<T, VH>
