package kvstore

/** The general key-value store in storage, as a property. */
object KeyValueStore {
    val instance: storage.KeyValueStore
        get() = storage.KeyValueStore.getInstance()
}
