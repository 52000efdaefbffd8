package app.identity2

import androidx.lifecycle.LiveData

/**
 * Items must be Identifiable, so each exposed element carries a uuid.
 */
interface ItemListSource<PvItem : Identifiable> {

    fun getDataSource(): LiveData<out List<PvItem>>

}
