/*
 * Builds the about screen entirely in code: a title bar with a back button, then a scrolling
 * column with the app icon, the installed version name and two link rows separated by a divider.
 * onCreate styles the system bars and sets the view tree from createContentView, which calls the
 * add helpers in the order they appear on screen. Each link row reads its URL from the optional
 * mine config provider and hands it to openWebPage. openWebPage looks up the web provider through
 * the router and does nothing when either the URL or a suitable provider is missing.
 */
package com.torbedor.read.welriria.mine.ui.activity

import account.MineCfgProviderAccess
import app.AppLaunchInfo
import app.DimensionUtil
import app.density.dpFloatToPx
import app.unlock.stat.LocalizedStrings
import app.theme.ColorRes
import res.DrawableRes2
import res.StringIds
import theme.ThemeColorRes
import theme.ThemeDrawableRes
import app.util.DipUtil

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.PvMediumBoldTextView
import com.torbedor.read.welriria.mine.base.PvMineBaseActivity
import com.torbedor.read.welriria.mine.ui.widget.PvCommonTitleBar
import com.torbedor.read.welriria.router.api.PvRouter
import com.torbedor.read.welriria.web.api.PvIWebProvider

/**
 * 关于页。
 */
class PvAboutActivity : PvMineBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features have to be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // The status bar is made transparent, so content would draw beneath it, and the root
        // view's top padding makes up for that.
        ImmersionBar.with(this)
            .fullScreen(false)
            .transparentStatusBar()
            .navigationBarColorInt(Color.BLACK)
            .navigationBarDarkIcon(false)
            .statusBarDarkFont(false)
            .init()
        setContentView(createContentView())
    }

    /**
     * 关于页容器。
     */
    private fun createContentView(): LinearLayout {
        // The root is created with the application context, and the child views below take their
        // context from this view, so they share it.
        return LinearLayout(AppLaunchInfo.getApplication()).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            // Top padding equal to the status bar height keeps the title bar clear of the
            // transparent status bar.
            setPadding(0, DimensionUtil.getStatusBarHeight(), 0, 0)
            setBackgroundColor(
                resources.getColor(
                    ColorRes.page_background,
                    null
                )
            )
            // The title bar is added before the scroll view, so it stays fixed while only the
            // content below it scrolls.
            addTitleBar(this, context)
            addView(
                ScrollView(context).apply {
                    overScrollMode = View.OVER_SCROLL_NEVER
                    isVerticalScrollBarEnabled = false
                    addView(
                        LinearLayout(context).apply {
                            gravity = Gravity.CENTER_HORIZONTAL
                            orientation = LinearLayout.VERTICAL
                            // The header comes first and the links second, which fixes their
                            // vertical order.
                            addVersionHeader(this, context)
                            addLinkSection(this, context)
                        }
                    )
                },
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
    }

    private fun addTitleBar(mContentView: LinearLayout,context: Context){
        val titleBar = PvCommonTitleBar(context).apply {
            setTitle(
                LocalizedStrings.getString2(StringIds.about_title),
                getColor(ColorRes.text_primary)
            )
            // Pressing back on the title bar finishes this activity.
            setOnBackClickListener {
                finish()
            }
            // Only a 16dp start padding is applied, converted to pixels and truncated to an int.
            setPaddingRelative(16f.dpFloatToPx().toInt(), 0, 0, 0)
        }
        mContentView.addView(
            titleBar,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
    }
    /**
     * 版本头部：应用图标与版本号。
     */
    private fun addVersionHeader(mContentView: LinearLayout, context: Context) {
        // The version name comes from this package's own PackageInfo. It may be null, and the text
        // below turns that into an empty string with orEmpty.
        val versionName = AppLaunchInfo.getApplication().packageManager
            .getPackageInfo(context.packageName, 0)
            .versionName
        mContentView.addView(
            ImageView(context).apply {
                setImageResource(DrawableRes2.about_logo)
            },
            LinearLayout.LayoutParams(
                DipUtil.dipToPx(80f),
                DipUtil.dipToPx(106f)
            ).apply {
                // The logo is a fixed 80 by 106 dp and sits 48 dp below the top of the scroll
                // content.
                topMargin = DipUtil.dipToPx(48f)
            }
        )
        mContentView.addView(
            TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP,12f)
                setTextColor(resources.getColor(ColorRes.text_secondary,null))
                // The version string is formatted into the localized about_version template.
                text = LocalizedStrings.getFormattedStringArgs(
                    StringIds.about_version, versionName.orEmpty())
            },
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = 8f.dpFloatToPx().toInt()
            }
        )
    }

    /**
     * 链接区域：两个菜单项与分隔线。
     */
    private fun addLinkSection(mContentView: LinearLayout, context: Context) {
        // Builds two full-width rows with 16dp side padding: a 49dp row first, then a divider,
        // then a 62dp row.
        val linkSection = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(DipUtil.dipToPx(16f), 0, DipUtil.dipToPx(16f), 0)
            addView(
                createMenuItem(
                    context,
                    LocalizedStrings.getString2(StringIds.about_link_top),
                    true
                ) {
                    // If the config provider is absent, the ?. call yields null and openWebPage
                    // returns without doing anything.
                    openWebPage((MineCfgProviderAccess.getMineCfgProviderOrNull())?.getCardSubtitle())
                },
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DipUtil.dipToPx(49f)
                )
            )
            addDivider(context,this)
            addView(
                createMenuItem(context, LocalizedStrings.getString2(StringIds.about_link_bottom), true) {
                    // This uses the same lookup as the first row, but the URL comes from
                    // getEntryTitle.
                    openWebPage((MineCfgProviderAccess.getMineCfgProviderOrNull())?.getEntryTitle())
                },
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DipUtil.dipToPx(62f)
                )
            )
        }
        mContentView.addView(
            linkSection,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // A 36dp gap separates the link section from the version text.
                topMargin = 36f.dpFloatToPx().toInt()
            }
        )
    }

    /**
     * 创建菜单项，可选在末尾显示箭头。
     */
    private fun createMenuItem(
        context: Context,
        text: String,
        showArrow: Boolean,
        onClick: (View) -> Unit
    ): com.torbedor.read.welriria.PvMediumBoldTextView {
        // Every caller passes showArrow as true, so each row gets the trailing arrow.
        return com.torbedor.read.welriria.PvMediumBoldTextView(context).apply {
            applyMediumTypeface(false)
            setTextColor(AppLaunchInfo.getApplication().getColor(ColorRes.text_primary))
            textSize = 14f
            this.text = text
            gravity = Gravity.CENTER_VERTICAL
            if (showArrow) {
                // Bounds are set by hand because setCompoundDrawablesRelative uses the drawable's
                // current bounds, and without them the arrow would have zero size. If the drawable
                // is missing, null is passed and no arrow is shown.
                val iconDrawable = ContextCompat.getDrawable(context, ThemeDrawableRes.arrow_end)?.apply {
                    setBounds(
                        0,
                        0,
                        minimumWidth,
                        minimumHeight
                    )
                }
                setCompoundDrawablesRelative(null, null, iconDrawable, null)
                compoundDrawablePadding = DipUtil.dipToPx(6f)
            }
            setOnClickListener(onClick)
        }
    }

    /**
     * 添加一条分隔线。
     */
    private fun addDivider(context: Context, container: LinearLayout) {
        // Draws a 0.5dp line across the container's full width in the theme divider colour.
        container.addView(
            View(context).apply {
                setBackgroundColor(context.resources.getColor(ThemeColorRes.divider,null))
            },
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DipUtil.dipToPx(0.5f)
            )
        )
    }

    /**
     * 通过 Web 服务打开链接。
     */
    private fun openWebPage(url:String?) {
        // A null URL is ignored silently.
        if(url == null) return
        // The web provider is found by its route path, and if the router returns null the method
        // stops here.
        val webProvider = PvRouter.getInstance()
            .getProvider("/main/common_web/provider/")?: return
        // Only a provider implementing PvIWebProvider can open the URL, and anything else is
        // ignored.
        if(webProvider is PvIWebProvider){
            webProvider.openUrl(url, null, true)
        }else {
            return
        }
    }
}
