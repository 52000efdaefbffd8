package bus

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.ConcurrentHashMap

/**
 * App-wide event channels: one MutableLiveData per key, shared by every caller, so a value posted
 * under a key reaches whoever observes that key. The last value stays and is seen by later
 * observers.
 */
class LiveDataBus private constructor() {

    private val channels = ConcurrentHashMap<String, MutableLiveData<Any>>()

    fun with(key: String): MutableLiveData<Any> = channels.computeIfAbsent(key) { MutableLiveData() }

    @Suppress("UNCHECKED_CAST")
    fun <T> with(key: String, type: Class<T>): MutableLiveData<T> = with(key) as MutableLiveData<T>

    fun getLiveData(key: String): MutableLiveData<Any> = with(key)

    fun <T> getLiveData(key: String, type: Class<T>): MutableLiveData<T> = with(key, type)

    fun getChannel(key: String): MutableLiveData<Any> = with(key)

    fun getLiveEvent(key: String): MutableLiveData<Any> = with(key)

    fun <T> channel(key: String, type: Class<T>): MutableLiveData<T> = with(key, type)

    fun remove(key: String) {
        channels.remove(key)
    }

    companion object {
        @JvmField
        val instance = LiveDataBus()

        @JvmStatic
        fun get(): LiveDataBus = instance

        @JvmStatic
        fun getInstance(): LiveDataBus = instance

        @JvmStatic
        fun getDefault(): LiveDataBus = instance

        fun instance(): LiveDataBus = instance
    }
}
