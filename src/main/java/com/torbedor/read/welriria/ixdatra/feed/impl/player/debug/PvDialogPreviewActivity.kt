/*
 * Debug screen that reads a dialog id from the launching intent and shows the notification
 * authorization dialog only for the one recognized id; any other id closes the activity at once. A
 * Compose state flag controls whether the dialog is shown, and either button clears it and
 * finishes the activity.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.debug

import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.torbedor.read.welriria.business.base.PvEvaActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.dialog.NotificationAuthorizationDialog

/**
 * 弹窗预览 Activity（调试用）
 */
class PvDialogPreviewActivity : PvEvaActivity() {

    /**
     * Callers put EXTRA_DIALOG_ID into the intent with DIALOG_ID_NOTIFICATION_AUTH as its value to
     * pick this dialog.
     */
    companion object {
        const val EXTRA_DIALOG_ID = "extra_dialog_id"
        const val DIALOG_ID_NOTIFICATION_AUTH = "notification_auth"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra becomes an empty string, which matches no branch and falls to finish().
        val dialogId = intent.getStringExtra(EXTRA_DIALOG_ID) ?: ""

        when (dialogId) {
            DIALOG_ID_NOTIFICATION_AUTH -> showNotificationAuthDialog()
            else -> finish()
        }
    }

    private fun showNotificationAuthDialog() {
        setContent {
            // remember keeps the flag across recompositions, so the dialog stays up until a button
            // sets it to false.
            var showDialog by remember { mutableStateOf(true) }

            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                if (showDialog) {
                    NotificationAuthorizationDialog(
                        onAuthorize = {
                            showDialog = false
                            finish()
                        },
                        onCancel = {
                            showDialog = false
                            finish()
                        }
                    )
                }
            }
        }
    }
}
