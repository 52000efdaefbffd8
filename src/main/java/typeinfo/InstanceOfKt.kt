/*
 * Runtime instance check of any object against a KClass's Java class.
 */
package typeinfo

import kotlin.reflect.KClass

public fun Any.isInstanceOf(type: KClass<*>): Boolean {
    return type.java.isInstance(this)
}
