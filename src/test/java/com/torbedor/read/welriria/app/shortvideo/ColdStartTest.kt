package com.torbedor.read.welriria.app.shortvideo

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.app.shortvideo.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Cold start as Android runs it (application init, MainActivity, splash hand-over) ends on the main tabs, whose bar shows
 * each tab's word; a touch at a tab's centre switches to that tab.
 */
@RunWith(RobolectricTestRunner::class)
class ColdStartTest {
    @Test
    fun coldStartEndsOnTheMainTabs() {
        assertTrue(RuntimeEnvironment.getApplication() is EvaApplication)
        StartApp.prepareHost()
        val activity = StartApp.startMain()
        val tabs = activity.findViewById<ViewPager2>(R.id.viewPager)!!
        assertEquals(4, tabs.adapter?.itemCount)
        val words = listOf(R.id.pv_main_bottom_txt_store, R.id.pv_main_bottom_txt_recommend, R.id.pv_main_bottom_txt_bookrack, R.id.pv_main_bottom_txt_mine)
            .map { activity.findViewById<TextView>(it)!!.text.toString() }
        assertEquals(listOf("Home", "For you", "My list", "Profile"), words)
        listOf(R.id.pv_main_bottom_img_store, R.id.pv_main_bottom_img_recommend, R.id.pv_main_bottom_img_bookrack, R.id.pv_main_bottom_img_mine)
            .forEach { assertNotNull(activity.findViewById<ImageView>(it)!!.drawable) }

        // a finger down and up at the centre of the "My list" tab, as the screen delivers it to the window
        StartApp.tap(activity.findViewById<View>(R.id.pv_main_bottom_btn_bookrack)!!)
        StartApp.runUntil(5_000) { tabs.currentItem == 2 }
        assertEquals(2, tabs.currentItem)
        assertTrue(activity.findViewById<TextView>(R.id.pv_main_bottom_txt_bookrack)!!.isSelected)
        assertTrue(!activity.findViewById<TextView>(R.id.pv_main_bottom_txt_store)!!.isSelected)
    }
}
