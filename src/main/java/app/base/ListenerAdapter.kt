package app.base

import java.lang.reflect.ParameterizedType

object ListenerAdapter {

    /**
     * The first type argument of instance's generic superclasses that is a subclass of bound.
     */
    fun findGenericClass(instance: Any, bound: Class<*>): Class<*>? {
        var type: Class<*>? = instance.javaClass
        while (type != null) {
            (type.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.forEach {
                if (it is Class<*> && bound.isAssignableFrom(it)) return it
            }
            type = type.superclass
        }
        return null
    }
}
