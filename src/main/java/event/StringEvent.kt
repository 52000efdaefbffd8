/*
 * Event with code 100002 that carries optional text, which is reset to null when the event is
 * recycled.
 */
package event

internal class StringEvent : BaseEvent(100002) {

    var text: String? = null

    override fun recycle() {
        super.recycle()
        text = null
    }
}
