/*
 * A rating prompt offering a rate button and a feedback button, which tracks its opening and
 * closing and tags each tracked event with page, page type, window name and scene. showForScene
 * marks the dialog visible through MainProvider, stores the scene and shows it. dismiss marks it
 * hidden and reports which choice closed it.
 */
package app.grade

import account.MineProviderAccess
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import app.callback.BaseDialog
import app.ctx.MainProvider
import app.grade.model.UserBehaviorPrefs
import app.pop.PvApplicationProvider
import app.track.Trackable
import app.track.putIfAbsent
import app.track.trackWithFlags
import com.torbedor.read.welriria.ext.setDebounceClickListener
import org.json.JSONObject
import res.LayoutIds
import res.ViewIds

/**
 * 好评弹窗
 */
class RatingDialog(
    private val activity: Activity
) : BaseDialog(activity), Trackable {

    // 页面加载完，页面类型
    private var page: String? = null
    private var pageType: String? = null
    private var scene: String? = null

    // 默认是0:代表点的☓
    private var choice = 0

    private val contentView: View

    init {
        //创建
        contentView = LayoutInflater.from(activity).inflate(LayoutIds.ratingDialog, null, false)

        setContentView(contentView)

        // 5星好评
        contentView.findViewById<View>(ViewIds.rateLater)?.setDebounceClickListener { view ->
            choice = 1
            // choice is set to 1 before dismiss, so click_window reports 5Star. The Play review
            // then starts and the click time is recorded, which blocks the dialog for 365 days in
            // AppGradeManager.
            dismiss()

            AppGradeManager.requestReview(activity)

            // 缓存点击好评
            UserBehaviorPrefs.recordReviewClick()
        }

        // 反馈
        contentView.findViewById<View>(ViewIds.feedback)?.setDebounceClickListener { view ->
            choice = 2

            // choice 2 is set before dismiss so the report says feedback; after closing,
            // refreshMineData is called on the mine provider.
            dismiss()

            // 打开意见反馈
            MineProviderAccess.getMineProvider().refreshMineData()
        }
    }

    override fun show() {
        super.show()
        // Page and page type are filled in before pop_window is tracked; a null provider leaves
        // both null.
        val pair = PvApplicationProvider.INSTANCE?.getConsentTexts()
        page = pair?.first
        pageType = pair?.second
        // 上报pop_window
        trackWithFlags("pop_window", JSONObject())
    }

    override fun dismiss() {
        super.dismiss()

        // 通知弹窗已关闭
        MainProvider.getInstance()?.getVisibleFlow()?.value = false

        // 上报click_window
        val json = JSONObject()
        // 关闭 = ☓
        // 5Star = 好评
        // feedback = 反馈
        json.putIfAbsent("content", when (choice) {
            // choice stays 0 unless one of the two buttons set it.
            0 -> "关闭"
            1 -> "5Star"
            2 -> "feedback"
            else -> "feedback"
        })
        trackWithFlags("click_window", json)
    }

    override fun createBackgroundDrawable(): Drawable {
        // Color 0 is fully transparent, so no background is drawn behind the content.
        return ColorDrawable(0)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    fun showForScene(scene: String) {
        // 通知弹窗正在显示
        MainProvider.getInstance()?.getVisibleFlow()?.value = true
        this.scene = scene
        show()
    }

    /**
     * putIfAbsent keeps any values the event already carries. With null params nothing is added,
     * and true is returned either way.
     */
    override fun onTrackEvent(trackable: Trackable, event: String, params: JSONObject?): Boolean {
        // 页面加载完，页面类型
        params?.putIfAbsent("page", page)
        params?.putIfAbsent("page_type", pageType)
        // 评分弹窗
        params?.putIfAbsent("window_name", "好评弹窗")
        // 场景
        params?.putIfAbsent("scene_type", scene)

        return true
    }

    companion object
}
