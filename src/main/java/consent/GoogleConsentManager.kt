/*
 * Singleton around the UMP consent SDK. init fetches ConsentInformation once. requestConsentUpdate
 * then refreshes the consent status, showConsentFormIfRequired lets UMP decide whether to show a
 * form, and canRequestAds reports whether ads may be requested. The two methods that take an
 * Activity initialize lazily if init has not run. canRequestAds returns false before init, and
 * resetConsent does nothing before init. Form outcomes reach the caller through
 * ConsentFormCallback.
 */
package consent

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.torbedor.read.welriria.PvLOG

/**
 * Google UMP (User Messaging Platform) SDK 管理类
 *
 * 管理 GDPR/隐私合规相关的用户同意流程。
 *
 * 使用方式：
 * 1. 调用 [init] 初始化
 * 2. 调用 [requestConsentUpdate] 检查并更新同意状态
 * 3. 使用 [canRequestAds] 判断是否可以请求广告
 * 4. 使用 [showConsentFormIfRequired] 在需要时展示同意表单
 */
object GoogleConsentManager {
    private const val TAG = "GoogleConsent"

    /**
     * Assigned only in init; every read happens after the initialized check or after lazy init.
     */
    private lateinit var consentInformation: ConsentInformation

    /**
     * Volatile so that other threads see the flag once it is set.
     */
    @Volatile
    private var initialized = false

    /**
     * 初始化 UMP SDK
     */
    fun init(context: Context) {
        if (initialized) return

        consentInformation = UserMessagingPlatform.getConsentInformation(context)

        // Set after the assignment, so a thread that sees true also sees consentInformation
        // assigned.
        initialized = true

        PvLOG.logDebug(TAG, "PvGoogleConsentManager 初始化完成")
    }

    /**
     * 请求最新的用户同意信息
     *
     * @param activity 当前 Activity
     * @param onConsentInfoUpdateSuccess 同意信息更新成功回调
     * @param onConsentInfoUpdateFailure 同意信息更新失败回调
     */
    fun requestConsentUpdate(
        activity: Activity,
        onConsentInfoUpdateSuccess: (() -> Unit)?,
        onConsentInfoUpdateFailure: ((FormError) -> Unit)?,
    ) {
        // Lazy init uses the application context, so callers may skip calling init.
        if (!initialized) {
            val appContext = activity.applicationContext
            init(appContext)
        }

        val params = buildRequestParameters(activity)

        PvLOG.logDebug(TAG, "请求用户同意信息更新...")

        // Both callbacks are optional and null ones are skipped; the success log reads the status
        // just refreshed.
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                // 同意信息更新成功
                PvLOG.logDebug(TAG, "同意信息更新成功, 状态: ${consentStatusName()}")

                onConsentInfoUpdateSuccess?.invoke()
            },
            { formError ->
                PvLOG.logError(TAG, "同意信息更新失败: ${formError.message}")
                onConsentInfoUpdateFailure?.invoke(formError)
            },
        )
    }

    /**
     * 自动检查并展示必要的同意表单
     * 只在需要表单时展示，不需要则什么都不做
     *
     * @param activity 当前 Activity
     * @param onFormClosed 表单关闭回调
     */
    fun showConsentFormIfRequired(
        activity: Activity,
        onFormClosed: ConsentFormCallback?,
    ) {
        if (!initialized) {
            val appContext = activity.applicationContext
            init(appContext)
        }

        PvLOG.logDebug(TAG, "检查是否需要显示同意表单...")
        // UMP decides whether a form is needed; the listener receives a null formError when the
        // flow ends without error, including when no form was shown.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
            handleConsentFormResult(onFormClosed, formError)
        }
    }

    /**
     * 判断是否可以请求广告
     *
     * @return true 可以请求广告, false 不应请求广告
     */
    fun canRequestAds(): Boolean {
        // With no ConsentInformation yet, ads are reported as not allowed.
        if (!initialized) return false

        val can = consentInformation.canRequestAds()

        return can
    }

    /**
     * 获取当前同意状态
     */
    private fun consentStatusName(): String {
        val status = consentInformation.consentStatus
        return when (status) {
            ConsentInformation.ConsentStatus.UNKNOWN -> "UNKNOWN"
            ConsentInformation.ConsentStatus.REQUIRED -> "REQUIRED"
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> "NOT_REQUIRED"
            ConsentInformation.ConsentStatus.OBTAINED -> "OBTAINED"
            else -> "UNKNOWN_STATUS"
        }
    }

    /**
     * 重置用户同意状态（用于测试）
     */
    fun resetConsent() {
        if (!initialized) return

        PvLOG.logWarn(TAG, "重置用户同意状态（仅用于测试）")

        consentInformation.reset()
    }

    /**
     * 同意表单回调接口
     */
    interface ConsentFormCallback {
        /**
         * 同意表单流程完成回调
         *
         * @param canRequestAds 是否可以请求广告
         */
        fun onFormCompleted(canRequestAds: Boolean)

        /**
         * 同意表单出现错误回调
         */
        fun onFormFailed(error: FormError?)
    }

    // ---- 私有方法 ----

    private fun buildRequestParameters(activity: Activity): ConsentRequestParameters {
        // Default parameters with no options set.
        val params =
            ConsentRequestParameters
                .Builder()
                .build()
        return params
    }

    private fun handleConsentFormResult(
        onFormClosed: ConsentFormCallback?,
        formError: FormError?,
    ) {
        // On success canRequestAds is read again at this moment, so the callback reflects the
        // status left by the form.
        if (formError != null) {
            // 显示表单失败
            PvLOG.logError(TAG, "同意表单加载/显示失败: ${formError.message}")
            onFormClosed?.onFormFailed(formError)
        } else {
            // 表单流程完成
            PvLOG.logDebug(TAG, "同意表单流程完成, 可以请求广告: ${canRequestAds()}")
            onFormClosed?.onFormCompleted(canRequestAds())
        }
    }
}
