package store

/** Java access to the general key-value store in storage. */
object KeyValueStore {
    @JvmStatic
    fun getInstance(): storage.KeyValueStore = storage.KeyValueStore.getInstance()
}
