/*
 * Hosts the Compose DownloadScreen in a full-size Box under AppTheme. It is opened through the
 * companion start helper, which PvFeedProviderImpl.init calls.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.mgr.DownloadScreen
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import theme.AppTheme

/**
 * 下载管理页：正在下载与已下载的剧集。
 */
@Route(path = "/main/feed_module/page_play_download")
@Module("feed_module")
class PvDownloadManagerActivity : PvActivityBase() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, PvDownloadManagerActivity::class.java)
            // The flag is added only for a non-activity context, such as the application, since
            // Android needs a new task there.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                // The Box fills the window, so DownloadScreen is laid out at full size inside it.
                Box(modifier = Modifier.fillMaxSize()) { DownloadScreen() }
            }
        }
    }
}
