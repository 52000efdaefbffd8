package typeinfo

import kotlin.reflect.KClass
import kotlin.reflect.KType

/**
 * Type info holding a [KClass] and the optional corresponding [KType].
 * The optional [KType] is needed for generic classes with type parameters.
 *
 * As example:
 *  - MyTypes has the class MyTypes and no KType
 *  - in contrast, List<MyTypes> has the class List and the corresponding KType
 *
 */
internal class TypeInfo(val type: KClass<*>, val kotlinType: KType?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TypeInfo) return false

        // With no KType on either side the classes decide; otherwise the KTypes must match, so
        // List<String> differs from List<Int>.
        if (kotlinType == null && other.kotlinType == null) return type == other.type
        return kotlinType == other.kotlinType
    }

    override fun hashCode(): Int {
        // Hashes the same field that equals compares, so equal objects hash alike.
        return (kotlinType?.hashCode() ?: type.hashCode())
    }

    override fun toString(): String {
        return "TypeInfo(${kotlinType ?: type})"
    }

}
