/*
 * Renders an account-deletion screen in Jetpack Compose. MineComposeScreen takes a list of
 * PvListItem from PvDeleteAccountViewModel.contents and draws each item as a card through
 * DeleteAccountContent, with a title bar above the list and an agreement-plus-button bar below it.
 * The view model's secondsLeft drives the button: until that value reaches 0, the button is
 * disabled, dimmed and shows the number. When the enabled button is pressed, it shows a toast
 * unless the agreement row is checked. Otherwise it opens a ConfirmDialog and then
 * PvDeleteAccountConfirmDialog, and only the latter's lambda launches confirmDeleteAccount.
 */
package com.torbedor.read.welriria.mine.ui.compose

import mine2.CommonTitleBar
import res.DrawableRes2
import app.ToastUtil
import app.callback.Callback
import app.callback.ConfirmDialog
import app.unlock.stat.StringResources
import app.theme.AppTypography2
import app.theme.FontIds
import app.theme.StringRes2
import app.theme.ThemeColors
import app.ui.clickableWithDebounce
import android.app.Activity
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.mine.ui.dialog.PvDeleteAccountConfirmDialog
import kotlinx.coroutines.launch
import java.util.HashMap

/**
 * Entry composable that takes no parameters, because it reads everything it needs from
 * LocalContext and the view model.
 */
@Composable
fun MineComposeScreen() {
    val context = LocalContext.current
    // Both casts use as?, so they yield null on a mismatch. A host that isn't an Activity makes
    // the back arrow do nothing, and a host that isn't PvDeleteAccountComposeActivity makes the
    // delete button do nothing even after the agreement check passes.
    val activity = context as? Activity
    val deleteActivity = context as? PvDeleteAccountComposeActivity
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the list and
    // countdown state outlive recompositions of this screen.
    val vm = viewModel<PvDeleteAccountViewModel>()
    // collectAsState recomposes the screen each time contents emits a new list.
    val data = vm.contents.collectAsState()
    val list = data.value
    // Keyed on Unit, so the call runs once when the screen enters composition and not on later
    // recompositions.
    LaunchedEffect(Unit) { vm.ensureCountdownStarted() }
    Column(
        modifier = Modifier.fillMaxSize().background(color = ThemeColors.colors().pageBackground())
    ) {
        CommonTitleBar(stringResource(StringRes2.deleteAccountTitle)) { activity?.finish() }
        // weight(1f) gives the list all the height left after the title bar and bottom bar, so the
        // bottom bar stays pinned while the list scrolls.
        DeleteAccountContent(list, modifier = Modifier.weight(1f))
        // The countdown value becomes the bottom bar's count: 0 enables the button, and any other
        // value disables it.
        val viewType = vm.secondsLeft
        DeleteAccountBottom(viewType, modifier = Modifier.fillMaxWidth()) {
            // The same activity object serves as both the fragment-manager owner and the dialog
            // context.
            deleteActivity?.let { act ->
                showDeleteAccountDialog(act, act)
            }
        }
    }
}

/**
 * 注销账号提示弹窗：点击底部按钮后弹出确认框，确认后发起注销。
 */
private fun showDeleteAccountDialog(activity: PvDeleteAccountComposeActivity, context: Context) {
    // Tracking extras for the second dialog; a null display name or type is stored as an empty
    // string, so the map never holds null values.
    val extraMap = HashMap<String, String>()
    extraMap.putIfAbsent("page", activity.getDisplayName() ?: "")
    extraMap.putIfAbsent("page_type", activity.getDisplayType() ?: "")
    val dialog = ConfirmDialog(context)
    dialog.setMessage(StringResources.getString(StringRes2.deleteAccountAgreeTip))
    dialog.setConfirmText(StringResources.getString(StringRes2.deleteAccountButton))
    dialog.setCancelText(StringResources.getString(StringRes2.cancel))
    // onStop does not delete directly; it opens PvDeleteAccountConfirmDialog, so deletion needs
    // two confirmations, while onStart only logs a cancel.
    dialog.setCallback(object : Callback {
        override fun onStop() {
            PvDeleteAccountConfirmDialog.show(activity.getSupportFragmentManager(), extraMap) {
                PvLOG.logDebug("DeleteAccount", "confirm delete account")
                // Launching in the activity's lifecycleScope ties confirmDeleteAccount to the
                // activity, so the coroutine is cancelled if the activity is destroyed.
                activity.lifecycleScope.launch {
                    confirmDeleteAccount()
                }
            }
        }
        override fun onStart() {
            PvLOG.logDebug("DeleteAccount", "cancel delete account")
        }
    })
    dialog.show()
}

/**
 * 资产列表行（图标 + 标题 + 关键字高亮）。
 * 关键字在 [text] 中的位置高亮。
 */
@Composable
private fun DeleteAccountAssetRow(
    iconRes: Int,
    value: String,
    text: String,
    keyword: String,
    highlighted: Boolean,
) {
    DeleteAccountCard {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
            Image(painter = painterResource(iconRes), contentDescription = null, modifier = Modifier.size(32.dp))
            Column(modifier = Modifier.padding(start = 10.dp).weight(1f)) {
                Text(text = value, color = ThemeColors.colors().textPrimary(), style = AppTypography2.typography().titleMedium())
                val normalColor = ThemeColors.colors().textSecondary()
                // When highlighted is false, the keyword span gets the normal secondary color and
                // looks the same as the rest of the text.
                val highlightColor = if (highlighted) Color(0xFF47BAAF) else normalColor
                // Only the first occurrence of keyword is styled. For text "Coins 120 expire" and
                // keyword "120", idx is 6, so "Coins " is plain, "120" is colored and " expire" is
                // plain. An empty keyword gives idx 0 and an empty styled span, leaving the text
                // unchanged, and a missing keyword leaves the whole text plain.
                val idx = text.indexOf(keyword)
                val annotated = buildAnnotatedString {
                    if (idx >= 0) {
                        append(text.take(idx))
                        withStyle(SpanStyle(color = highlightColor)) { append(keyword) }
                        append(text.substring(idx + keyword.length))
                    } else {
                        append(text)
                    }
                }
                // The color argument applies only to spans without their own style, which is every
                // part except the keyword.
                Text(
                    text = annotated,
                    color = ThemeColors.colors().textSecondary(),
                    style = AppTypography2.typography().bodySmall().copy(lineHeight = 16.sp),
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}

/**
 * 顶部标题块（标题 + 副标题）。
 */
@Composable
private fun DeleteAccountHeadBlock(title: String, subtitle: String) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = title,
            color = ThemeColors.colors().textSecondary(),
            style = AppTypography2.typography().headline().copy(lineHeight = 20.sp),
        )
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = subtitle,
            color = ThemeColors.colors().textPrimary(),
            style = AppTypography2.typography().headline().copy(lineHeight = 22.sp),
        )
        Spacer(modifier = Modifier.height(12.dp))
    }
}

/** 条目行（图标 + 标题 + 副标题）。 */
@Composable
private fun DeleteAccountItemRow(iconRes: Int, title: String, subtitle: String) {
    DeleteAccountCard {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Image(painter = painterResource(iconRes), contentDescription = null, modifier = Modifier.size(32.dp))
            Column(modifier = Modifier.padding(start = 10.dp).weight(1f)) {
                Text(
                    text = title,
                    color = ThemeColors.colors().textPrimary(),
                    style = AppTypography2.typography().titleMedium().copy(
                        fontFamily = FontFamily(Font(FontIds.boldFont, FontWeight.Bold)),
                    ),
                )
                Text(
                    text = subtitle,
                    color = ThemeColors.colors().textSecondary(),
                    style = AppTypography2.typography().bodySmall().copy(lineHeight = 16.sp),
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}

/**
 * 会员状态行（图标 + 标题 + 状态文案；highlighted 时状态文案高亮，其余正常色）。
 */
@Composable
private fun DeleteAccountVipStatusRow(iconRes: Int, title: String, subtitle: String, highlighted: Boolean) {
    DeleteAccountCard {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Image(painter = painterResource(iconRes), contentDescription = null, modifier = Modifier.size(32.dp))
            Column(modifier = Modifier.padding(start = 10.dp).weight(1f)) {
                Text(text = title, color = ThemeColors.colors().textPrimary(), style = AppTypography2.typography().titleMedium())
                // highlighted changes only the status line; the title keeps the primary color
                // either way.
                val subtitleColor = if (highlighted) Color(0xFFECB06E) else ThemeColors.colors().textSecondary()
                Text(
                    text = subtitle,
                    color = subtitleColor,
                    style = AppTypography2.typography().bodySmall().copy(lineHeight = 16.sp),
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}

/**
 * 底部操作区：协议勾选 + 确认按钮（count 不为 0 时按钮置灰并显示数量）。
 */
@Composable
private fun DeleteAccountBottom(count: Int, modifier: Modifier = Modifier, function: () -> Unit) {
    // remember keeps the checkbox state across recompositions, but it starts unchecked again
    // whenever this composable leaves and re-enters composition.
    var isAgreed = remember { mutableStateOf(false) }

    val enable = count == 0
    val alpha = if (enable) 1f else 0.35f
    Column(
        modifier = modifier
            .background(ThemeColors.colors().bottomBackground())
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 13.dp)
    ) {
        // The whole row, label included, toggles the agreement, not just the icon.
        Row(modifier = Modifier.fillMaxWidth().clickable { isAgreed.value = !isAgreed.value }, verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(if (isAgreed.value)  DrawableRes2.iconChecked else DrawableRes2.iconUnchecked),
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Text(
                text = stringResource(StringRes2.deleteAccountAgreement),
                color = ThemeColors.colors().textHint(),
                style = AppTypography2.typography().caption(),
                modifier = Modifier.padding(start = 4.dp)
            )
        }
        // While disabled, the label gains the count in parentheses: with count 5 it reads as the
        // button text followed by " (5)", and at 0 it is the plain button text.
        val text = if (enable) stringResource(StringRes2.deleteAccountButton) else stringResource(StringRes2.deleteAccountButton) + " (" + count + ")"
        DeleteAccountPositiveButton(
            enable,
            text,
            modifier = Modifier.fillMaxWidth().padding(top = 11.dp, bottom = 10.dp).alpha(alpha),
        ) {
            // This check runs only when the click is delivered, which requires enabled to be true,
            // so an unchecked agreement shows a toast instead of calling function.
            if (!isAgreed.value) {
                ToastUtil.showStringRes(StringRes2.deleteAccountAgreeTip)
            } else {
                function.invoke()
            }
        }
    }
}

/** 注销账号确定按钮（水平渐变背景，圆角 24） */
@Composable
private fun DeleteAccountPositiveButton(
    enabled: Boolean,
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // clip comes before background so the gradient is cut to the 24dp rounded shape instead of
    // filling the full rectangle.
    Box(
        modifier = modifier
            .height(48.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(
                Brush.horizontalGradient(
                    listOf(
                        Color(0xFF47BAAF),
                        Color(0xFFC0DB8B)
                    )
                )
            )
            .clickableWithDebounce(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = ThemeColors.colors().textOnButton(),
            style = AppTypography2.typography().button().copy(
                fontFamily = FontFamily(Font(FontIds.mediumFont, FontWeight.Medium)),
            ),
        )
    }
}

/** 卡片容器（圆角背景、内边距），用于包裹每条 item */
@Composable
private fun DeleteAccountCard(
    content: @Composable () -> Unit
) {
    // background is applied before padding, so the 12dp inset falls inside the colored card rather
    // than around it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = ThemeColors.colors().cardBackground(),
                shape = RoundedCornerShape(12.dp)
            )
            .padding(12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        content()
    }
}

/**
 * Draws the scrolling list of cards, choosing one row composable per PvListItem subtype, spaced
 * 12dp apart with 12dp of padding after the last card.
 */
@Composable
private fun DeleteAccountContent(list: List<PvListItem>, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(bottom = 12.dp),
        ) {
            // No key is given, so items are tracked by position. The asset branch passes the
            // item's title as the keyword to highlight inside its desc, and amountValue as the
            // bold first line.
            items(list) { item ->
                when (item) {
                    is PvListItem.PvAsset -> DeleteAccountAssetRow(
                        iconRes = item.iconRes,
                        value = item.amountValue,
                        text = item.desc,
                        keyword = item.title,
                        highlighted = item.amountHighlight,
                    )

                    is PvListItem.PvHead -> DeleteAccountHeadBlock(item.headerText, item.subHeaderText)
                    is PvListItem.PvItem -> DeleteAccountItemRow(item.iconRes, item.title, item.desc)
                    is PvListItem.PvVipStatus -> DeleteAccountVipStatusRow(item.iconRes, item.title, item.desc, item.isVip)
                }
            }
        }
    }
}
