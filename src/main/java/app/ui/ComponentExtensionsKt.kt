/*
 * Provides Compose helpers for back handling and clicks. ForwardingBackHandler registers one
 * remembered callback, tied to the lifecycle, which runs the latest onBack with a
 * BackCallbackHolder receiver so the handler can pass the press on. The click modifiers wrap
 * clickable with no indication, and one also drops rapid repeat clicks.
 */
package app.ui

import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.LocalLifecycleOwner

@Composable
fun ForwardingBackHandler(enabled: Boolean = true, onBack: BackCallbackHolder.() -> Unit) {
    val holder = remember { BackCallbackHolder() }
    val dispatcherOwner = LocalOnBackPressedDispatcherOwner.current
        ?: error("No OnBackPressedDispatcherOwner was provided via LocalOnBackPressedDispatcherOwner")
    val dispatcher = dispatcherOwner.onBackPressedDispatcher
    // Lets the callback, which is created once, always call the onBack from the latest
    // composition.
    val currentOnBack by rememberUpdatedState(onBack)
    val callback = remember {
        object : OnBackPressedCallback(enabled) {
            override fun handleOnBackPressed() {
                currentOnBack(holder)
            }
        }
    }
    // Runs after each successful composition, so the enabled flag follows the parameter and the
    // holder has the callback and dispatcher before dispatchBack is used.
    SideEffect {
        callback.isEnabled = enabled
        holder.setCallback(callback)
        holder.setDispatcher(dispatcher)
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Registers again when the owner or dispatcher changes, and removal on dispose keeps a stale
    // callback out of the dispatcher.
    DisposableEffect(lifecycleOwner, dispatcher) {
        dispatcher.addCallback(lifecycleOwner, callback)
        onDispose {
            callback.remove()
        }
    }
}


@Composable
fun Modifier.clickableWithDebounce(
    enabled: Boolean = true,
    debounceInterval: Long = 500L,
    onClick: () -> Unit
): Modifier {
    val lastClickTime = remember { mutableLongStateOf(0L) }
    return clickable(
        interactionSource = null,
        indication = null,
        enabled = enabled,
        role = null
    ) {
        // Ignore clicks that arrive within the debounce interval of the last accepted one
        val currentTime = System.currentTimeMillis()
        // The time is measured from the last accepted click; with the 500 ms default, clicks at
        // 1000, 1300 and 1500 ms run, skip and run.
        if (currentTime - lastClickTime.longValue >= debounceInterval) {
            lastClickTime.longValue = currentTime
            onClick()
        }
    }
}

fun Modifier.clickableWithoutIndication(
    enabled: Boolean = true,
    onClick: () -> Unit
): Modifier {
    return clickable(
        interactionSource = null,
        indication = null,
        enabled = enabled,
        role = null,
        onClick = onClick
    )
}
