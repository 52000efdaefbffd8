/*
 * Exposes a LiveData list of Identifiable items for observers.
 */
package app.identity2

import androidx.lifecycle.LiveData

interface ItemListSource<PvItem : Identifiable> {

    val dataSource: LiveData<out List<PvItem>>

}
