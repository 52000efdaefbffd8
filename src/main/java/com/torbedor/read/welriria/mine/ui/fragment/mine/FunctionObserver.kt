package com.torbedor.read.welriria.mine.ui.fragment.mine

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * 通用函数回调观察者，用于把函数适配为 Observer。
 */
internal class FunctionObserver<T>(
    private val function: (T?) -> Unit
) : Observer<T?>, FunctionAdapter {
    override fun onChanged(t: T?) {
        function.invoke(t)
    }

    /**
     * Equality goes by the wrapped function, so observers built from one lambda are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) return false
        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    /**
     * Hash uses the same delegate as equals, keeping both consistent.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun getFunctionDelegate(): Function<*> = function
}
