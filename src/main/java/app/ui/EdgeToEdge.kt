/*
 * Extension that draws the activity edge to edge with transparent system bars, styled by a
 * caller-supplied dark flag.
 */
package app.ui

import android.graphics.Color
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge

fun ComponentActivity.enableEdgeToEdge(darkModel: Boolean) {
    // Both scrims are transparent, so only the bar icon contrast changes; the lambda ignores
    // resources and returns the captured flag.
    enableEdgeToEdge(
        statusBarStyle = SystemBarStyle.auto(
            Color.TRANSPARENT,
            Color.TRANSPARENT
        ) { darkModel },
        navigationBarStyle = SystemBarStyle.auto(
            Color.TRANSPARENT,
            Color.TRANSPARENT
        ) { darkModel },
    )
}
