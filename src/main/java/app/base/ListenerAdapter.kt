package app.base

import java.lang.reflect.ParameterizedType

object ListenerAdapter {

    /**
     * The first type argument of obj's generic superclasses that is a subclass of bound.
     */
    fun findGenericClass(obj: Any, bound: Class<*>): Class<*>? {
        var type: Class<*>? = obj.javaClass
        while (type != null) {
            (type.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.forEach {
                if (it is Class<*> && bound.isAssignableFrom(it)) return it
            }
            type = type.superclass
        }
        return null
    }
}
