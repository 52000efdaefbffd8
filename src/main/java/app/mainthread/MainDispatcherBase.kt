/*
 * Sealed base for main-thread coroutine dispatchers that also schedule delays; immediate returns
 * the same base type.
 */
package app.mainthread

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.Delay

@OptIn(InternalCoroutinesApi::class)
sealed class MainDispatcherBase : MainCoroutineDispatcher(), Delay {


    abstract override val immediate: MainDispatcherBase

}
