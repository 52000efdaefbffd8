package app.split

/**
 * value producer
 */
interface ValueProducer<V> {
    /**
     * Supplies a value of type V and takes no arguments.
     */
    fun call(): V
}
