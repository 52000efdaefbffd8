package player.control

import androidx.lifecycle.MutableLiveData

/** The app's event bus, bus.LiveDataBus. */
typealias EventBus = bus.LiveDataBus

/** The channel under key, typed by the caller. */
@Suppress("UNCHECKED_CAST")
fun <T> EventBus.with(key: String): MutableLiveData<T> = with(key) as MutableLiveData<T>
