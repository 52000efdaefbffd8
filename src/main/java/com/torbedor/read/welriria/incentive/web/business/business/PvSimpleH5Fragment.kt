/*
 * Hosts a web page in a fragment built on PvH5Fragment, with the title bar hidden by default.
 * newInstance packs the URL, optional title, toolbar flag and optional post data into the fragment
 * arguments. When the title bar is set up, its refresh action either reloads the page or shows a
 * network error, depending on connectivity checked at that moment. Once the view exists, the root
 * gets the page background colour. The WebView and background view are then made transparent and
 * logged, as are pause and resume.
 */
package com.torbedor.read.welriria.incentive.web.business.business

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.compose.runtime.internal.StabilityInferred
import app.AppLaunchInfo
import app.libbase.SoldaTiaUtils
import app.theme.ColorRes
import app.theme.IdRes
import app.theme.LayoutRes
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.web.ui.PvH5Fragment
import titlebar.PvTitleBar

/** 通用 H5 页，默认不显示 ToolBar。 */
@StabilityInferred(parameters = 1)
class PvSimpleH5Fragment : PvH5Fragment() {

    companion object {
        fun newInstance(
            url: String,
            title: String? = null,
            showToolBar: Boolean = false,
            postData: String? = null
        ): PvSimpleH5Fragment {
            // A null title or postData is still stored, as an explicit null entry; the toolbar
            // flag is stored under the key showHeader rather than showToolBar.
            return PvSimpleH5Fragment().apply {
                arguments = Bundle().apply {
                    putString("url", url)
                    putString("title", title)
                    // showHeader 表示是否显示标题栏
                    putBoolean("showHeader", showToolBar)
                    putString("postData", postData)

                }
          }
        }

    }

    override fun setupTitleBar(view: View) {
        // The null-safe block below runs only if the titleBar property is non-null once
        // bindTitleBar has returned.
        val tb = PvTitleBar.bind(view)
        bindTitleBar(tb)
        titleBar?.apply {
            // Every refresh from the title bar goes through the connectivity check rather than
            // reloading directly.
            setOnRefreshListener {
                reloadOnNetworkAvailable()
            }
            setStartLayout(LayoutRes.titleBarStart)
            setCenterLayout(LayoutRes.titleBarCenter)
            setEndLayout(LayoutRes.titleBarEnd)
            show()
        }
        // 设置内容区的背景色
        contentView?.findViewById<LinearLayout>(IdRes.contentLayout)
            ?.setBackgroundColor(AppLaunchInfo.getContext().getColor(ColorRes.pageBackground))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A null view from super is passed through untouched, and the background is set only while
        // the fragment has a context.
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            this@PvSimpleH5Fragment.context?.let {
                setBackgroundColor(it.getColor(ColorRes.pageBackground))
            }
        }
    }

    /** 刷新：有网络时重新加载，否则显示网络错误 */
    private fun reloadOnNetworkAvailable() {
        // Connectivity is checked on each refresh, so the same listener can reload on one tap and
        // show the error page on the next.
        if (SoldaTiaUtils.isNetworkAvailable(AppLaunchInfo.getContext())) {
            reloadPage();
        } else {
            showNetworkError()
        }
    }

    override fun onPause() {
        super.onPause()
        // hashCode separates instances in the log when several of these fragments are alive at
        // once.
        PvLOG.logDebug("PvSimpleH5Fragment", "onPause:${hashCode()}")
    }

    override fun onResume() {
        super.onResume()
        PvLOG.logDebug("PvSimpleH5Fragment", "onResume:${hashCode()}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // WebView 使用硬件加速层
        webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // WebView 和背景设为透明
        webView?.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        // With both layers transparent, the page background set on the root view in onCreateView
        // can show behind the web content.
        backgroundView?.setBackgroundColor(android.graphics.Color.TRANSPARENT)

        PvLOG.logDebug("PvSimpleH5Fragment", "onViewCreated: ${hashCode()}")
    }

}
