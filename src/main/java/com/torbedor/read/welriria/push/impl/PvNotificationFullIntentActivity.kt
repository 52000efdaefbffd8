/*
 * Shows a full-screen page for a push message in one of two layouts, chosen by the
 * push_funllintent_is_vertical extra. onCreate picks the layout and calls the matching bind
 * method. That method fills the title, tag, content, cover and countdown from the intent extras,
 * reports an exposure trace and wires the click handlers. Every click handler reports a click
 * trace labelled with the area clicked. Jump clicks copy the extras into an intent from the main
 * config provider, start it, and close the page after a short delay. Each exit the code triggers
 * goes through finish(), which stops the countdown and, unless the push asked to keep it, cancels
 * the status-bar notification whose id came in the extras.
 */
package com.torbedor.read.welriria.push.impl

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.LeadingMarginSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.density.ViewUtils
import app.ctx.MainCfgProviderLoader
import app.DimensionUtil
import app.ScreenUtil
import app.libbase.PvStateListenable
import app.libbase.PvStateListenable.Callback
import app.theme.DrawableRes2
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.PvLOG
import image.ImageRequestBuilder
import image.fetch
import push3.PvFullIntentClickTrace
import push3.PvFullIntentTrace
import tracing.ErrorReporter
import res.TagBackground
import databinding.HorizontalBinding
import databinding.VerticalBinding

/**
 * Also implements PvStateListenable: the one stored callback fires each time this page starts
 * another activity, and it is cleared in onDestroy.
 */
class PvNotificationFullIntentActivity : Activity(), PvStateListenable {

    /**
     * Lazy, so onCreate inflates only the binding that matches isVertical; each bind method and
     * its handlers touch only their own binding.
     */
    private val horizontalBinding: HorizontalBinding by lazy {
        HorizontalBinding.inflate(layoutInflater)
    }

    private val verticalBinding: VerticalBinding by lazy {
        VerticalBinding.inflate(layoutInflater)
    }

    /**
     * Read once in onCreate and used only to pick the layout and bind method.
     */
    private var isVertical: Boolean = false
    private var listener: Callback? = null
    /**
     * When true, finish() leaves the status-bar notification in place.
     */
    private var isNoClear: Boolean = false
    /**
     * Arrives as a string and is parsed with toInt() in finish(); a non-numeric id throws there
     * and is swallowed, so the page still closes without cancelling anything.
     */
    private var notificationId: String? = null  //消息id

    /**
     * Holds the timer started by startCountdown; it is cancelled in both finish() and onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null

    fun getStateListener(): Callback? {
        return listener
    }

    /**
     * Every launch from this page, including the jump clicks, notifies the stored state callback
     * after the start request is issued.
     */
    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        getStateListener()?.onStateChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        // Both layouts read everything from extras, so without them the page closes before any
        // content view is set.
        if (intent == null || intent.extras == null) {
            finish()
            return
        }

        // Defaults to the horizontal layout when the extra is absent.
        isVertical = intent.getBooleanExtra("push_funllintent_is_vertical", false)
        // Makes the bars transparent and the window full screen, with light icons; the bind
        // methods then pad the root by the status-bar height.
        ImmersionBar.with(this)
            .transparentStatusBar()
            .transparentNavigationBar()
            .navigationBarDarkIcon(false)
            .statusBarDarkFont(false)
            .fullScreen(true)
            .init()

        if (isVertical) {
            setContentView(verticalBinding.root)
            bindVerticalIntent(getIntent())
        } else {
            setContentView(horizontalBinding.root)
            bindHorizontalIntent(getIntent())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        // Drops the callback so the page no longer holds the state listener after it is destroyed.
        setStateListener(null)
    }

    override fun finish() {
        // finish() is reached from every exit path (clicks, bind failures, missing extras), so the
        // timer is stopped here as well as in onDestroy. Without this, onTick would keep writing to a
        // finished page's view.
        countDownTimer?.cancel()
        try {
            //全屏弹框保留时不删除通知栏消息
            if (notificationId != null && !isNoClear) {
                val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(notificationId!!.toInt())
            }
        } catch (e: Throwable) {
            // 通知 id 无效或取消失败时忽略，继续关闭页面
        }
        super.finish()
    }

    /**
     * 初始化顶部标签和标题
     * @param tagView TextView 标签视图
     * @param titleView TextView 标题视图（直接设置文本）
     * @param title String 标题文本
     * @param tag String 标签文本
     * @param tagStyle String 标签样式类型
     */
    fun bindTagAndTitle(
        tagView: TextView,
        titleView: TextView,
        title: String,
        tag: String,
        tagStyle: String
    ) {
        // If either field is blank there is no tag: the tag view is hidden and the title is shown
        // plain, with no indent.
        if (tag.isNullOrBlank() || tagStyle.isNullOrBlank()) {
            tagView.visibility = View.GONE
            titleView.text = title
        } else {
            try {
                // 设置标签视图
                tagView.visibility = View.VISIBLE
                tagView.text = tag
                // 根据样式类型设置背景
                when (tagStyle) {
                    "hot_drama" -> {
                        tagView.setBackgroundResource(TagBackground.hotDrama)
                    }
                    "new_drama" -> {
                        tagView.setBackgroundResource(TagBackground.newDrama)
                    }
                    "free" -> {
                        tagView.setBackgroundResource(TagBackground.free)
                    }
                    "top_1" -> {
                        tagView.setBackgroundResource(TagBackground.top1)
                    }
                    "exclusive" -> {
                        tagView.setBackgroundResource(TagBackground.exclusive)
                    }
                    "dubbing" -> {
                        tagView.setBackgroundResource(TagBackground.dubbing)
                    }
                    else -> {
                        // Any style not listed above falls back to the dubbing background, so an
                        // unknown style still shows the tag.
                        tagView.setBackgroundResource(TagBackground.dubbing)
                    }
                }
                
                // 计算标签宽度和间距（用于标题左对齐）
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                // The Paint is set to 11dp and bold, the size and weight the width estimate
                // assumes for the tag text.
                paint.textSize = ViewUtils.dpFloatToPx(11) // 标签字号
                paint.isFakeBoldText = true
                
                // 测量文字宽度
                val textWidth = paint.measureText(tag)
                // 标签总宽度 = 文字宽度 + 左右padding(4dp * 2) + 6dp
                val tagWidth = textWidth +
                    ViewUtils.dpFloatToPx(4) * 2 + // 左右padding
                    ViewUtils.dpFloatToPx(6)
                
                // 设置标题文本，并通过leadingMargin实现左对齐效果
                val spannableString = SpannableString(title)
                // The first line is indented by tagWidth and the rest by 0, so only the first
                // title line is pushed past the tag and wrapped lines start at the left edge.
                // Example: text measuring 30px, with 4dp as 12px and 6dp as 18px, gives 30 + 24 +
                // 18 = 72px.
                val leadingMargin = LeadingMarginSpan.Standard(tagWidth.toInt(), 0)
                spannableString.setSpan(
                    leadingMargin,
                    0,
                    title.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                titleView.text = spannableString
            } catch (e: Exception) {
                // Any failure while styling or measuring falls back to the no-tag display, so the
                // title is still shown.
                PvLOG.logErrorWithThrowable("push_", "设置 icon 标签失败（展开视图）", e)
                tagView.visibility = View.GONE
                titleView.text = title
            }
        }
    }

    fun bindHorizontalIntent(intent: Intent) {
        // onCreate already finishes when extras are missing, so this guard only matters for other
        // callers.
        val bundle = intent.extras ?: return
        try{

            // Top padding equal to the status-bar height keeps the content below the transparent
            // status bar set in onCreate.
            horizontalBinding.root.setPadding(0, DimensionUtil.getStatusBarHeight(), 0, 0)

            horizontalBinding.pvTvTitle.text = bundle.getString("push_title") ?: ""
            horizontalBinding.pvTvContent.text = bundle.getString("push_content") ?: ""

            //获取消息id
            notificationId = bundle.getString("notification_id")

            //获取是否保留标识
            isNoClear = bundle.getBoolean("push_funllintent_is_no_clear", false)

            //获取push_id和position_number等埋点参数
            val pushId = intent.getStringExtra("push_id")
            // A missing position_number is reported as "0" in every trace.
            val positionNumberInt = intent.getIntExtra("position_number", 0)
            val positionNumber = positionNumberInt.toString()
            // The title is read again so that bindTagAndTitle can overwrite the plain text set
            // above with the indented version.
            val pushTitle = bundle.getString("push_title") ?: ""
            
            // 获取标题标签相关字段
            val titleTag = intent.getStringExtra("push_funllintent_title_tag") ?: ""
            // This is the style key that bindTagAndTitle receives as tagStyle.
            val titleTagIcon = intent.getStringExtra("push_funllintent_title_tag_icon") ?: ""
            
            // 初始化 icon 标签和标题
            bindTagAndTitle(
                horizontalBinding.pvTvIconTag,
                horizontalBinding.pvTvTitle,
                pushTitle,
                titleTag,
                titleTagIcon
            )

            val countdownSeconds = intent.getIntExtra("push_funllintent_countdown_seconds", 0)
            // A countdown of 0 or less, which is also the default when the extra is absent, leaves
            // the countdown area untouched.
            startCountdown(countdownSeconds, horizontalBinding.pvLlRemain, horizontalBinding.pvTvCountdown)

            val jumpUrl = intent.getStringExtra("push_scheme") ?: ""
            // The scheme is parsed, rebuilt and parsed again, and only its query values are used,
            // as ids for the traces. Absent parameters give null ids. Uri.getQueryParameter throws
            // on a non-hierarchical URI, and the outer catch turns that into finish().
            val jumpUrlBuilder = Uri.parse(jumpUrl).buildUpon().build()
            val jumpUri = Uri.parse(jumpUrlBuilder.toString())
            val lordeRexId = jumpUri.getQueryParameter("short_series_id")
            val lordeRexName = jumpUri.getQueryParameter("short_series_name")

            // Without a cover image the button gets a height of 44dp, and with one it gets 40dp.
            // Both branches assign the layoutParams back so the new height is applied.
            if(bundle.getString("push_funllintent_img_url").isNullOrBlank()){
                ViewUtils.gone(horizontalBinding.pvIvCover)
                horizontalBinding.pvFlBtn.layoutParams.apply {
                    height = ViewUtils.dpFloatToPx(44f).toInt()
                    horizontalBinding.pvFlBtn.layoutParams = this
                }
            } else {
                horizontalBinding.pvIvCover.apply {
                    fetch(
                        bundle.getString("push_funllintent_img_url")
                    ) {
                        // The same placeholder is shown while loading and on error.
                        configureCoverLoaderHorizontal(this)
                    }
                }
                horizontalBinding.pvFlBtn.layoutParams.apply {
                    height = ViewUtils.dpFloatToPx(40f).toInt()
                    horizontalBinding.pvFlBtn.layoutParams = this
                }
                ViewUtils.visible(horizontalBinding.pvIvCover)
            }

            // 设置点击事件
            horizontalBinding.root.setOnClickListener { view ->
                handleBlankClickHorizontal(pushId, positionNumber, lordeRexId, lordeRexName, this, view)
            }

            // The close button and the blank-area click both only trace and finish; they differ
            // only in the label sent.
            horizontalBinding.pvIvClose.setOnClickListener { view ->
                handleCloseClickHorizontal(pushId, positionNumber, lordeRexId, lordeRexName, this, view)
            }

            // 发送曝光埋点
            ErrorReporter.report(PvFullIntentTrace(
                pushId = pushId,
                positionNumber = positionNumber,
                duanjuId = lordeRexId,
                duanjuName = lordeRexName
            ))

            // One listener is shared by the button and the body; handleButtonClickHorizontal tells
            // them apart by view identity to pick the trace label.
            val clickListener = View.OnClickListener { view ->
                handleButtonClickHorizontal(this, pushId, positionNumber, lordeRexId, lordeRexName, bundle, view)
            }

            horizontalBinding.pvFlBtn.setOnClickListener(clickListener)
            horizontalBinding.pvLlBody.setOnClickListener(clickListener)

            // The button is only made visible here, and only when button text is present.
            if(!bundle.getString("push_funllintent_btn_text").isNullOrBlank()){
                ViewUtils.visible(horizontalBinding.pvFlBtn)
                horizontalBinding.pvTvBtn.text = bundle.getString("push_funllintent_btn_text") ?: ""
            }
        }catch (e: Throwable) {
            // Any failure while binding closes the page. finish() still cancels the notification
            // if its id was already read before the failure.
            finish()
        }

    }

    /**
     * 配置图片加载参数（横向版）
     */
    private fun configureCoverLoaderHorizontal(builder: ImageRequestBuilder) {
        // The cover loader in this layout sets only the placeholder and error images.
        builder.placeholder(DrawableRes2.coverPlaceholder)
        builder.error(DrawableRes2.coverPlaceholder)
    }

    /**
     * 处理横向模式空白区域点击事件
     */
    private fun handleBlankClickHorizontal(
        pushId: String?,
        positionNumber: String,
        lordeRexId: String?,
        lordeRexName: String?,
        activity: PvNotificationFullIntentActivity,
        view: View
    ) {
        // 发送点击埋点
        ErrorReporter.report(PvFullIntentClickTrace(
            pushId = pushId,
            positionNumber = positionNumber,
            duanjuId = lordeRexId,
            duanjuName = lordeRexName,
            content = "空白"
        ))
        // Closes without launching anything; finish() may still cancel the notification.
        activity.finish()
    }

    /**
     * 处理横向模式关闭按钮点击事件
     */
    private fun handleCloseClickHorizontal(
        pushId: String?,
        positionNumber: String,
        lordeRexId: String?,
        lordeRexName: String?,
        activity: PvNotificationFullIntentActivity,
        view: View
    ) {
        // 发送点击埋点
        ErrorReporter.report(PvFullIntentClickTrace(
            pushId = pushId,
            positionNumber = positionNumber,
            duanjuId = lordeRexId,
            duanjuName = lordeRexName,
            content = "关闭"
        ))
        activity.finish()
    }

    /**
     * 处理横向模式跳转按钮和剧情区域点击事件
     */
    private fun handleButtonClickHorizontal(
        activity: PvNotificationFullIntentActivity,
        pushId: String?,
        positionNumber: String,
        lordeRexId: String?,
        lordeRexName: String?,
        bundle: Bundle,
        view: View
    ) {
        // The launch intent comes from the main config provider, and the whole push bundle is
        // copied into it, so the target receives the same extras this page got.
        val mainCfgProvider = MainCfgProviderLoader.findMainCfgProvider()
        val result = mainCfgProvider?.buildIntent(activity, 0, null)
        result?.putExtras(bundle)
        // This call goes through the overridden startActivity, so the state callback fires.
        activity.startActivity(result)
        
        // 发送点击埋点
        val clickType = if (view == activity.horizontalBinding.pvFlBtn) {
            "按钮"
        } else {
            "剧信息"
        }
        // The button gets the button label; any other view sharing this listener, which is the
        // body, gets the drama-info label.
        ErrorReporter.report(PvFullIntentClickTrace(
            pushId = pushId,
            positionNumber = positionNumber,
            duanjuId = lordeRexId,
            duanjuName = lordeRexName,
            content = clickType
        ))
        
        // Closing is posted 300 ms later on the root view rather than done at once, after the
        // launch and the trace.
        activity.horizontalBinding.root.postDelayed({
            activity.finish()
        }, 300)
    }

    /**
     * Follows bindHorizontalIntent with these differences: the cover only toggles visibility and
     * the button height is not changed, the button text is not set, and only pvFlBtn gets the jump
     * listener.
     */
    fun bindVerticalIntent(intent: Intent) {
        val bundle = intent.extras ?: return
        try{
            verticalBinding.root.setPadding(0, DimensionUtil.getStatusBarHeight(), 0, 0)

            verticalBinding.pvTvTitle.text = bundle.getString("push_title") ?: ""
            verticalBinding.pvTvContent.text = bundle.getString("push_content") ?: ""

            //获取消息id
            notificationId = bundle.getString("notification_id")

            //获取是否保留标识
            isNoClear = bundle.getBoolean("push_funllintent_is_no_clear", false)

            //获取push_id和position_number等埋点参数
            val pushId = intent.getStringExtra("push_id")
            val positionNumberInt = intent.getIntExtra("position_number", 0)
            val positionNumber = positionNumberInt.toString()
            val pushTitle = bundle.getString("push_title") ?: ""
            
            // 获取标题标签相关字段
            val titleTag = intent.getStringExtra("push_funllintent_title_tag") ?: ""
            val titleTagIcon = intent.getStringExtra("push_funllintent_title_tag_icon") ?: ""
            
            // 初始化 icon 标签和标题
            bindTagAndTitle(
                verticalBinding.pvTvIconTag,
                verticalBinding.pvTvTitle,
                pushTitle,
                titleTag,
                titleTagIcon
            )

            val countdownSeconds = intent.getIntExtra("push_funllintent_countdown_seconds", 0)
            startCountdown(countdownSeconds, verticalBinding.pvLlRemain, verticalBinding.pvTvCountdown)

            val jumpUrl = intent.getStringExtra("push_scheme") ?: ""
            val jumpUrlBuilder = Uri.parse(jumpUrl).buildUpon().build()
            val jumpUri = Uri.parse(jumpUrlBuilder.toString())
            val lordeRexId = jumpUri.getQueryParameter("short_series_id")
            val lordeRexName = jumpUri.getQueryParameter("short_series_name")

            val screenWidth = ScreenUtil.getScreenWidth(this)
            val coverWidth = ViewUtils.dpFloatToPx(52).toInt()
            
            val imgUrl = bundle.getString("push_funllintent_img_url")
            
            // With no image the cover is hidden and nothing else in the layout changes.
            if(imgUrl.isNullOrBlank()){
                ViewUtils.gone(verticalBinding.pvIvCover)
            } else {
                verticalBinding.pvIvCover.apply {
                    fetch(
                        bundle.getString("push_funllintent_img_url")
                    ) {
                        configureCoverLoaderVertical(this)
                    }
                }
            }

            // 发送曝光埋点
            ErrorReporter.report(PvFullIntentTrace(
                pushId = pushId,
                positionNumber = positionNumber,
                duanjuId = lordeRexId,
                duanjuName = lordeRexName
            ))

            // 设置点击事件
            verticalBinding.root.setOnClickListener { view ->
                handleBlankClickVertical(pushId, positionNumber, lordeRexId, lordeRexName, this, view)
            }

            // The close button and the blank-area click both only trace and finish, with different
            // labels.
            verticalBinding.pvIvClose.setOnClickListener { view ->
                handleCloseClickVertical(pushId, positionNumber, lordeRexId, lordeRexName, this, view)
            }

            // Only pvFlBtn uses this listener, and every jump click here is traced with the same
            // drama-info label, whichever view was clicked.
            val clickListener = View.OnClickListener { view ->
                handleDramaInfoClickVertical(this, pushId, positionNumber, lordeRexId, lordeRexName, bundle, view)
            }

            verticalBinding.pvFlBtn.setOnClickListener(clickListener)
        }catch (e: Throwable) {
            finish()
        }
    }

    /**
     * 配置图片加载参数（纵向版）
     */
    private fun configureCoverLoaderVertical(builder: ImageRequestBuilder) {
        // Same placeholder and error images as the horizontal loader.
        builder.placeholder(DrawableRes2.coverPlaceholder)
        builder.error(DrawableRes2.coverPlaceholder)
    }

    /**
     * 处理纵向模式空白区域点击事件
     */
    private fun handleBlankClickVertical(
        pushId: String?,
        positionNumber: String,
        lordeRexId: String?,
        lordeRexName: String?,
        activity: PvNotificationFullIntentActivity,
        view: View
    ) {
        // 发送点击埋点
        ErrorReporter.report(PvFullIntentClickTrace(
            pushId = pushId,
            positionNumber = positionNumber,
            duanjuId = lordeRexId,
            duanjuName = lordeRexName,
            content = "空白"
        ))
        // Closes without launching anything; finish() may still cancel the notification.
        activity.finish()
    }

    /**
     * 处理纵向模式关闭按钮点击事件
     */
    private fun handleCloseClickVertical(
        pushId: String?,
        positionNumber: String,
        lordeRexId: String?,
        lordeRexName: String?,
        activity: PvNotificationFullIntentActivity,
        view: View
    ) {
        // 发送点击埋点
        ErrorReporter.report(PvFullIntentClickTrace(
            pushId = pushId,
            positionNumber = positionNumber,
            duanjuId = lordeRexId,
            duanjuName = lordeRexName,
            content = "关闭"
        ))
        activity.finish()
    }

    /**
     * 处理纵向模式剧情区域点击事件
     */
    private fun handleDramaInfoClickVertical(
        activity: PvNotificationFullIntentActivity,
        pushId: String?,
        positionNumber: String,
        lordeRexId: String?,
        lordeRexName: String?,
        bundle: Bundle,
        view: View
    ) {
        // Same launch as the horizontal layout: the provider builds the intent, it receives the
        // whole bundle, and the state callback fires on start.
        val mainCfgProvider = MainCfgProviderLoader.findMainCfgProvider()
        val result = mainCfgProvider?.buildIntent(activity, 0, null)
        result?.putExtras(bundle)
        activity.startActivity(result)
        
        // 发送点击埋点
        ErrorReporter.report(PvFullIntentClickTrace(
            pushId = pushId,
            positionNumber = positionNumber,
            duanjuId = lordeRexId,
            duanjuName = lordeRexName,
            content = "剧信息"
        ))
        
        // Vertical jumps close 500 ms later, compared with 300 ms in the horizontal layout.
        activity.verticalBinding.root.postDelayed({
            activity.finish()
        }, 500)
    }

    /**
     * Seconds are converted to milliseconds for the timer, so 90 becomes 90000. Non-positive
     * values return early and leave the countdown group as the layout defines it.
     */
    fun startCountdown(countdown: Int, viewGroup: LinearLayout, tv: TextView) {
        if (countdown <= 0) {
            return
        }
        ViewUtils.visible(viewGroup)
        // Overwrites the field; each bind method calls this once per page.
        countDownTimer = Countdown(tv, countdown * 1000L)
        countDownTimer?.start()
    }

    /**
     * Stores a single callback; a new call replaces the previous one and null clears it.
     */
    override fun setStateListener(callback: Callback?) {
        this.listener = callback
    }

    /**
     * Nested, not inner, so it holds only the TextView and not the activity. It ticks every 1000
     * ms until millisInFuture runs out.
     */
    private class Countdown(
        private val textView: TextView,  // 由外部传入
        millisInFuture: Long
    ) : CountDownTimer(millisInFuture, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Whole seconds are truncated: 65400 ms left gives 65 s, shown as 01:05. Minutes are
            // not capped at 59, so 6000 s shows as 100:00.
            val totalSeconds = (millisUntilFinished / 1000).toInt()
            val minutes = totalSeconds / 60
            val seconds = totalSeconds % 60
            textView.text = String.format("%02d:%02d", minutes, seconds)
        }

        override fun onFinish() {
            // Sets the final value directly, independent of what the last tick displayed.
            textView.text = "00:00"
        }
    }

}
