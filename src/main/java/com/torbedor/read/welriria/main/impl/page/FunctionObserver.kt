/*
 * Adapts a plain function to a LiveData Observer, forwarding each changed value unchanged.
 */
package com.torbedor.read.welriria.main.impl.page

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer that forwards to a function; equality and hash follow the wrapped function.
internal class FunctionObserver(
    private val function: (Any?) -> Unit,
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Any Observer that is also a FunctionAdapter with an equal delegate counts as equal, so two
     * wrappers around one function match.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    /**
     * Hashes the same delegate that equals compares, keeping both consistent.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
