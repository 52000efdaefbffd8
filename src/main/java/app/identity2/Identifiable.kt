/*
 * Gives implementers a string uuid, which they can back with createUuidDelegate. That delegate
 * makes a random UUID once, when it is created, and returns the same value on every read. Being
 * Serializable, the delegate can be serialized with its owner.
 */
package app.identity2

import java.io.Serializable
import java.util.UUID
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

interface Identifiable {

    val uuid: String

    companion object UuidDelegateFactory {

        fun createUuidDelegate(): ReadOnlyProperty<Identifiable, String> {
            return UuidDelegate()
        }

    }

    private class UuidDelegate : ReadOnlyProperty<Identifiable, String>, Serializable {

        private val uuid = UUID.randomUUID().toString()

        override fun getValue(
            thisRef: Identifiable,
            property: KProperty<*>
        ): String {
            return uuid
        }

    }

}
