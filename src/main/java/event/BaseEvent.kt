/*
 * Shared base for this package's events, passing each subclass's code to Event.
 */
package event

import com.bytedance.playerkit.utils.event.Event

open class BaseEvent(code:Int):Event(code) {
    companion object
}
