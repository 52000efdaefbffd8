/*
 * Event with code 100003 that carries an item list, which is cleared to null when the event is
 * recycled.
 */
package event

import app.identity2.Identifiable

internal class ItemListEvent : BaseEvent(100003)  {

    var items: List<Identifiable>? = null

    override fun recycle() {
        super.recycle()
        items = null
    }

}
