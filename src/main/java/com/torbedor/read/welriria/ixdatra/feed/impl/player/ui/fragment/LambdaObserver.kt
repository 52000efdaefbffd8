/*
 * Wraps a Kotlin lambda as a LiveData Observer that passes each value to the lambda and exposes
 * that lambda as its function delegate.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * Lambda观察者适配器
 * 解决Kotlin Lambda传递给Java接口引用问题
 */
internal class LambdaObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> =
        function
    override fun onChanged(value: T) { function.invoke(value) }
    /**
     * Equality and hash follow the wrapped lambda, so a fresh wrapper around the same lambda
     * compares equal to one already registered.
     */
    override fun equals(other: Any?): Boolean {
        return (other is Observer<*>) && (FunctionAdapter::class.isInstance(other)) &&
                functionDelegate == (other as FunctionAdapter).functionDelegate
    }
    override fun hashCode(): Int { return functionDelegate.hashCode() }
}
