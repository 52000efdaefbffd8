/*
 * Hosts the Compose DownloadingScreen inside AppTheme, and its companion start helper opens the
 * page from any Context.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.detail.DownloadingScreen
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import theme.AppTheme

/**
 * 下载详情页：正在下载的分集。
 */
@Route(path = "/main/feed_module/page_play_download")
@Module("feed_module")
class PvDownloadDetailActivity : PvActivityBase() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, PvDownloadDetailActivity::class.java)
            // Starting an activity from a non-activity context such as the application needs
            // FLAG_ACTIVITY_NEW_TASK; an activity context opens the page in its own task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole UI is Compose content set after the base class's onCreate; no layout file or
        // saved state is used.
        setContent {
            AppTheme {
                DownloadingScreen()
            }
        }
    }
}
