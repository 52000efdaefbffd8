package app.init.tabrow

import android.app.Application
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer

/**
 * Applies the TabRow minimum-width patch during app startup.
 *
 * This zeroes out the internal scrollable TabRow minimum width via reflection;
 * failures are ignored.
 */
object TabRowPatchInitializer : BaseInitializer() {

    private fun patchScrollableTabMinWidth() {
        runCatching {
            // This relies on a Compose internal class and field. If either is missing or renamed,
            // runCatching swallows the error and the minimum width stays as it was.
            val clazz = Class.forName("androidx.compose.material3.TabRowKt")
            val field = clazz.getDeclaredField("ScrollableTabRowMinimumTabWidth")
            field.isAccessible = true
            // The receiver is null because the field is static. Writing 0f removes the minimum tab
            // width.
            field.set(null, 0f)
        }
    }

    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        patchScrollableTabMinWidth()
    }
}
