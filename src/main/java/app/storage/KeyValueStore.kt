package app.storage

/** The general key-value store, which lives in storage. */
typealias KeyValueStore = storage.KeyValueStore
