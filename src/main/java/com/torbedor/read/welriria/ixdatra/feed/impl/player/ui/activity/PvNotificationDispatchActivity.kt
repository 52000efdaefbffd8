package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import app.request.LordeRexOption
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.shortvideo.main.MainActivity
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher

/**
 * Opens what a tapped notification points at: a push's scheme, or the series and episode of a
 * continue-watch notification. When the app is not running, MainActivity is started first.
 */
class PvNotificationDispatchActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val from = intent.getStringExtra("intent_from")
        if (isTaskRoot) {
            // MainActivity dispatches a push itself when it sees intent_from_in_push.
            startActivity(Intent(this, MainActivity::class.java).putExtras(intent))
            if (from != "intent_from_in_push") dispatch(intent, this, from)
        } else {
            dispatch(intent, this, from)
        }
        finish()
    }

    companion object {
        fun dispatch(intent: Intent, activity: Activity, from: String?) {
            PvLOG.logDebug("push_intent", "通知点击分发，from=$from")
            val scheme = intent.getStringExtra("push_scheme")
            if (!scheme.isNullOrEmpty()) {
                PvRouteDispatcher.dispatch(scheme)
                return
            }
            val lordeRexId = intent.getStringExtra("lordeRexId")
            if (!lordeRexId.isNullOrEmpty()) {
                PvLordeRexEpisodesComposeActivity.start(
                    activity,
                    LordeRexOption(lordeRexId, intent.getIntExtra("order", 0), openPlaySourcePos = from.orEmpty())
                )
            }
        }
    }
}
