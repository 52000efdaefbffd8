package com.torbedor.read.welriria.view

import android.content.Intent
import android.os.Bundle

/**
 * The data that all blocks of one tree share: values by key (a typed value is kept under its class
 * name), with observers told of each new non-null value, plus the page's intent and arguments.
 */
class ImageLoadListener {
    private val values = HashMap<String, Any?>()
    private val observers = HashMap<String, MutableList<(Any) -> Unit>>()

    private var intent: Intent? = null
    private var arguments: Bundle? = null

    fun setIntent(intent: Intent?) {
        this.intent = intent
    }

    fun setArguments(arguments: Bundle?) {
        this.arguments = arguments
    }

    fun put(key: String, value: Any?) {
        values[key] = value
        if (value != null) {
            observers[key]?.toList()?.forEach { it(value) }
        }
    }

    fun get(key: String): Any? = values[key]

    fun <T> channel(key: String): Channel<T> = Channel(this, key)

    /** Observers of one key; they hear only values put after they subscribe. */
    class Channel<T> internal constructor(private val board: ImageLoadListener, private val key: String) {
        @Suppress("UNCHECKED_CAST")
        fun subscribe(observer: (T) -> Unit) {
            board.observers.getOrPut(key) { mutableListOf() }.add { observer(it as T) }
        }

        fun observe(observer: (T) -> Unit) = subscribe(observer)
    }
}
