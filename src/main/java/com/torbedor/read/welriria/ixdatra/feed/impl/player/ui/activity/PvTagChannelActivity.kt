/*
 * Hosts a Compose screen for a single content tag. onCreate makes the status bar transparent with
 * light icons, reads the tag and its display name from the launching intent, and passes both, plus
 * a callback that finishes the activity, to TagChannelScreen inside AppTheme. Each onResume logs a
 * page-enter event with empty params.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity

import android.graphics.Color
import android.os.Bundle
import androidx.activity.compose.setContent
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.tagchannel.TagChannelScreen
import org.json.JSONObject
import theme.AppTheme
import app.track.TrackInfo
import app.track.trackWithFlags

/**
 * Tag channel feed page.
 *
 * Route: /main/feed_module/page_tag_channel
 * Params: content_tag (String), tag_name (String)
 */
@Route(path = "/main/feed_module/page_tag_channel")
@Module("feed_module")
class PvTagChannelActivity : PvActivityBase(), TrackInfo {

    companion object

    private var contentTag: String = ""
    private var tagName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColorInt(Color.TRANSPARENT)
            .statusBarDarkFont(false)
            .init()
        // A missing intent or missing extra falls back to an empty string, so the screen always
        // receives non-null values.
        contentTag = intent?.getStringExtra("content_tag") ?: ""
        tagName = intent?.getStringExtra("tag_name") ?: ""

        setContent {
            AppTheme {
                TagChannelScreen(
                    contentTag = contentTag,
                    tagName = tagName,
                    onBack = { finish() },
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including returns from other screens, and not only on the
        // first display.
        getViewTrack().trackWithFlags(
            "enter_tags_page",
            params = JSONObject(),
        )
    }

    override fun getDisplayName(): String = "tags"
    override fun getDisplayType(): String = "标签页"
}
