package com.torbedor.read.welriria.res

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Every layout the app's code inflates inflates with the app's theme (custom views, ids and attributes all resolve). */
@RunWith(RobolectricTestRunner::class)
class LayoutsInflateTest {
    @Test
    fun everyLayoutInflates() {
        StartApp.prepareHost()
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        // the app's own layouts (src/main/res/layout; the build runs from app/), not the libraries' ones merged into R
        val own = listOf("src/main/res/layout", "../src/main/res/layout").map(::File).first { it.isDirectory }.list()!!.map { it.substringBefore('.') }
        assertEquals(own.size, R.layout::class.java.fields.count { it.name in own })
        val failures = R.layout::class.java.fields.filter { it.name in own }.mapNotNull { field ->
            runCatching { LayoutInflater.from(context).inflate(field.getInt(null), FrameLayout(context) as ViewGroup, false) }
                .exceptionOrNull()?.let { "${field.name}: ${generateSequence(it) { e -> e.cause }.last()}" }
        }
        assertEquals("", failures.joinToString("\n"))
    }
}
