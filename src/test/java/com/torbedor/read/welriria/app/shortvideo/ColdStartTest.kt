package com.torbedor.read.welriria.app.shortvideo

import android.os.Looper
import androidx.viewpager2.widget.ViewPager2
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.app.shortvideo.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Cold start as Android runs it (application init, MainActivity, splash hand-over) ends on the main tabs. */
@RunWith(RobolectricTestRunner::class)
class ColdStartTest {
    @Test
    fun coldStartEndsOnTheMainTabs() {
        assertTrue(RuntimeEnvironment.getApplication() is EvaApplication)
        StartApp.prepareHost()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }
        val tabs = activity.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(4, tabs?.adapter?.itemCount)
    }
}
