/*
 * Shows a modal dialog with a highlighted title, a points amount and an open button, and reports
 * its display and clicks to the tracking system. The title template and gift count come from the
 * incentive config at composition time, and any missing piece just hides or zeroes its part. A
 * pop_window event is sent once when the dialog enters composition. Open, close icon, back press
 * and tap outside each send a click_window event before calling the caller's callback. The two
 * tracking helpers build a fresh ViewTrackBase on the host view under parentViewTrack and send
 * fixed window_name and scene properties.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.dialog

import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.zIndex
import com.torbedor.read.welriria.app.language.LanguageHelper
import app.incentive.IncentiveCfgRouter
import app.unlock.stat.LocalizedStrings
import resource.PlayerDrawables
import theme.DrawableRes2
import app.theme.EvaFontFamilies
import app.theme.StringRes2
import app.track.ParentTrack
import app.track.ViewTrackBase
import app.track.putIfAbsent
import app.track.trackWithFlags
import org.json.JSONObject

@Composable
fun NotificationAuthorizationDialog(
    onDismiss: () -> Unit,
    onOpen: () -> Unit,
    parentViewTrack: ParentTrack? = null,
) {
    // The Android View hosting this composition, needed because both tracking helpers build their
    // ViewTrackBase from a View.
    val view = LocalView.current
    // Keyed on Unit, so the pop_window event fires once each time the dialog enters composition
    // and not on every recomposition.
    LaunchedEffect(Unit) {
        trackPopWindow(view, parentViewTrack, "自研弹窗")
    }

    // Back press and tap outside arrive here and go through onCloseClicked, so they are logged
    // exactly like the close icon. Dialog does not hide itself, so onDismiss must remove this
    // composable for the dialog to close.
    Dialog(onDismissRequest = { onCloseClicked(view, parentViewTrack, onDismiss) }) {
        // Stacks the card, with its top decoration, above the close icon, with a 16dp gap between
        // them.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // Card with the decoration image on top
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.BottomCenter
            ) {
                // Main Content Card
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 86.dp)
                        .padding(horizontal = 22.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(
                            Brush.verticalGradient(
                                0.2f to Color(0xFFFFE5E0),
                                0.5f to Color.White
                            )
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Holds the title, points row and open button inside the gradient card. The
                    // 60dp top padding sets the text lower in the card than its top edge.
                    Column(
                        modifier = Modifier.padding(top = 60.dp, bottom = 24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top
                    ) {
                        // Each step is null-safe, so a missing provider, module, text map or gift
                        // list leaves playerTitle or giftCount null rather than throwing.
                        val incentiveCfg = IncentiveCfgRouter.getIncentiveCfgProviderOrNull()
                        val cfgModule = incentiveCfg?.welfareTaskModule
                        val playerTitle = cfgModule?.extraTextMap?.playerTitle
                        // Only the first giftConf entry is used, and an empty list gives null
                        // through getOrNull(0).
                        val giftCount = cfgModule?.giftConf?.getOrNull(0)?.count
                        // The localized points label, used both as the {{bonus}} replacement and
                        // in the points row.
                        val pointsText = LocalizedStrings.getString2(StringRes2.points)

                        // Title with the {{count}} and {{bonus}} placeholders highlighted
                        if (!playerTitle.isNullOrEmpty() && giftCount != null) {
                            Text(
                                text = buildAnnotatedString {
                                    // Matches only the exact tokens {{count}} and {{bonus}}, so
                                    // any other braced text is copied through as plain text.
                                    val regex = "\\{\\{(count|bonus)\\}\\}".toRegex()
                                    // End of the text already appended. For "Get {{count}}
                                    // {{bonus}}" with count 50 the loop appends "Get ", a
                                    // highlighted "50", then " ", then the highlighted points
                                    // label. The tail from index 23 is empty.
                                    var lastIndex = 0
                                    regex.findAll(playerTitle).forEach { match ->
                                        append(playerTitle.substring(lastIndex, match.range.first))
                                        val replacement = when (match.value) {
                                            "{{count}}" -> giftCount.toString()
                                            "{{bonus}}" -> pointsText
                                            else -> match.value
                                        }
                                        // Only the substituted values get the red span, and the
                                        // rest keeps the black Text color.
                                        withStyle(SpanStyle(color = Color(0xFFFF1C4A))) {
                                            append(replacement)
                                        }
                                        // range.last is inclusive, so +1 moves past the closing
                                        // braces. For {{count}} at index 4 it becomes 13.
                                        lastIndex = match.range.last + 1
                                    }
                                    // Appends whatever follows the last match, or the whole
                                    // template when it has no placeholders.
                                    append(playerTitle.substring(lastIndex))
                                },
                                modifier = Modifier.padding(horizontal = 15.dp),
                                color = Color.Black,
                                fontSize = 14.sp,
                                fontFamily = EvaFontFamilies.bold(),
                                textAlign = TextAlign.Center,
                                lineHeight = 20.sp
                            )
                        }

                        Spacer(modifier = Modifier.height(24.dp))

                        // Points Text Group
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Decorative icon, so it has no content description.
                            Image(
                                painter = painterResource(id = PlayerDrawables.app_icon_notification_points),
                                contentDescription = null,
                                modifier = Modifier.size(24.dp)
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = if (LanguageHelper.isRtl()) {
                                    // In right-to-left layouts the plus sign follows the number,
                                    // giving "50+ " and the label. A null gift count shows 0, so
                                    // this row always renders even when the title is hidden.
                                    String.format("%d+ " + LocalizedStrings.getString2(StringRes2.points), giftCount ?: 0)
                                } else {
                                    // Left-to-right form, for example "+50 " followed by the
                                    // points label.
                                    String.format("+%d " + LocalizedStrings.getString2(StringRes2.points), giftCount ?: 0)
                                },
                                color = Color(0xFFFF1C4A),
                                fontSize = 32.sp,
                                fontFamily = EvaFontFamilies.bold()
                            )
                        }

                        Spacer(modifier = Modifier.height(24.dp))

                        // Open Button
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(1f)
                                .height(48.dp)
                                .padding(horizontal = 15.dp)
                                .clip(RoundedCornerShape(24.dp))
                                .background(
                                    Brush.horizontalGradient(
                                        listOf(
                                            Color(0xFFFF305A),
                                            Color(0xFFFF915E),
                                        )
                                    )
                                )
                                .clickable {
                                    // The click is logged before onOpen runs. The dialog does not
                                    // close here, so the caller decides whether it stays on
                                    // screen.
                                    trackClickWindow(view, parentViewTrack, "进入", "自研弹窗")
                                    onOpen()
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // Button label from the open_notification string resource. Its tap
                            // target is the whole gradient pill around it.
                            Text(
                                text = LocalizedStrings.getString2(StringRes2.open_notification),
                                color = Color.White,
                                fontSize = 16.sp,
                                fontFamily = EvaFontFamilies.medium()
                            )
                        }
                    }
                }

                // Top Decoration
                Image(
                    painter = painterResource(id = PlayerDrawables.app_icon_notification_popup_top),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 22.dp)
                        .align(Alignment.TopCenter)
                        .zIndex(1f),
                    contentScale = ContentScale.FillWidth
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Close Icon
            Image(
                painter = painterResource(id = DrawableRes2.app_icon_close_card_ad),
                contentDescription = "Close",
                modifier = Modifier
                    .size(24.dp)
                    .clickable {
                        // Shares the dismiss-request path, so all close actions send the same
                        // event.
                        onCloseClicked(view, parentViewTrack, onDismiss)
                    },
                colorFilter = ColorFilter.tint(Color.White)
            )
        }
    }
}

/**
 * The single close path. It logs a click_window event with the close content literal and then
 * hands control to the caller's onDismiss.
 */
private fun onCloseClicked(
    view: View, parentViewTrack: ParentTrack?, onDismiss: () -> Unit
) {
    trackClickWindow(view, parentViewTrack, "关闭", "自研弹窗")
    onDismiss()
}

/**
 * Creates a new tracker parented to parentViewTrack on every call. On a fresh JSONObject every
 * putIfAbsent adds its key. Only content and type vary, and callers use content to tell open and
 * close apart.
 */
fun trackClickWindow(view: View, parentViewTrack: ParentTrack?, content: String, type: String) {
    val track =
        ViewTrackBase(view).apply { setParent(parentViewTrack) }
    val pps = JSONObject().apply {
        putIfAbsent("type", type)
        putIfAbsent("window_name", "通知权限")
        putIfAbsent("content", content)
        putIfAbsent("scene", "未解锁集退出挽留")
    }
    // Sends the properties under the click_window event name, with trackWithFlags handling
    // delivery.
    track.trackWithFlags("click_window", pps)
}

/**
 * The same setup as trackClickWindow without a content property. It is sent as pop_window and
 * called once from the LaunchedEffect when the dialog is shown.
 */
fun trackPopWindow(view: View, parentViewTrack: ParentTrack?, type: String) {
    val track =
        ViewTrackBase(view).apply { setParent(parentViewTrack) }
    val pps = JSONObject().apply {
        putIfAbsent("type", type)
        putIfAbsent("window_name", "通知权限")
        putIfAbsent("scene", "未解锁集退出挽留")
    }
    // Sends the display event under the pop_window name, with the same window_name and scene
    // values as the click events, so they can be matched.
    track.trackWithFlags("pop_window", pps)
}
