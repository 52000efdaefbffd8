package app.split

/**
 * value consumer
 */
interface ValueConsumer<T> {
    /**
     * Receives one value of type T and returns nothing.
     */
    fun accept(t: T)
}
