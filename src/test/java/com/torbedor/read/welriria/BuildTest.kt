/*
 * Checks that the app's resources and code load under Robolectric, using the plain Application so
 * no app startup runs.
 */
package com.torbedor.read.welriria

import android.app.Application
import app.Md5Util
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BuildTest {
    @Test
    fun appResourcesAndCodeLoadUnderRobolectric() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals("Short Drama", app.getString(R.string.app_name))
        // The digest of "abc" is a standard test vector, as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"))
    }
}
