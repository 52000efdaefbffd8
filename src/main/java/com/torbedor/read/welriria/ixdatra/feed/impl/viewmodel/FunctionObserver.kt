package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/* Observer that forwards every value to the wrapped function; two observers are equal
 * when they wrap the same function.
 * */
internal class FunctionObserver<T> (private val function: (T) -> Unit): Observer<T>, FunctionAdapter {

    override fun equals(other: Any?): Boolean {
        // Equality by wrapped function lets a new wrapper of the same lambda match an already
        // registered observer.
        return other is Observer<*> && other is FunctionAdapter &&
                functionDelegate == other.functionDelegate
    }

    override fun getFunctionDelegate(): Function<*> =
        function

    override fun hashCode(): Int {
        // Kept consistent with equals.
        return functionDelegate.hashCode()
    }

    override fun onChanged(value: T) {
        function.invoke(value)
    }
}
