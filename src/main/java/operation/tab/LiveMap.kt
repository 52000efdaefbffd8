/*
 * Exposes a private mutable map as LiveData; each put mutates it and posts that same instance.
 */
package operation.tab

import androidx.lifecycle.MutableLiveData

class LiveMap<K, V> :MutableLiveData<Map<K,V>>() {
    private val map:MutableMap<K,V> = mutableMapOf()

    init {
        value=map
    }

    fun put(key:K,value:V) {
        map[key]=value
        postValue(map)
    }
}
