/*
 * Hosts the delete-account screen. On creation it turns on edge-to-edge drawing and sets a shared
 * composable lambda as its content. On every resume it sends an entry tracking event, and the
 * display name and type tie those events to this page.
 */
package com.torbedor.read.welriria.mine.ui.compose

import android.os.Bundle
import androidx.activity.compose.setContent
import app.track.TrackInfo
import app.track.trackWithFlags
import app.ui.enableEdgeToEdge
import com.torbedor.read.welriria.mine.base.PvMineBaseActivity
import mine2.ComposableSingletons
import org.json.JSONObject

class PvDeleteAccountComposeActivity : PvMineBaseActivity(), TrackInfo {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(true)
        setContent(content = ComposableSingletons.instance.deleteAccountDialogLambda)
    }

    override fun onResume() {
        super.onResume()
        trackWithFlags(
            "enter_deleteaccount_page",
            JSONObject()
        )
    }

    override fun getDisplayName(): String? {
        return "deleteaccount"
    }

    override fun getDisplayType(): String? {
        return "删除账号页"
    }
}
