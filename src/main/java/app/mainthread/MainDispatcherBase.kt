package app.mainthread

import kotlinx.coroutines.F0_2
import kotlinx.coroutines.V_2

/**
 * Sealed, so every subclass must sit in this package and module.
 */
sealed class MainDispatcherBase : F0_2(), V_2 {


    abstract val immediate: MainDispatcherBase

}
