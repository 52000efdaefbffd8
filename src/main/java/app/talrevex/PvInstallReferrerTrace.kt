/*
 * Builds and reports a tracking event for the install-referrer lookup. Callers use reportSuccess
 * or reportFailure, and both go through the private create helper. create resolves the installer
 * package and store name, pulls utm parameters out of the referrer and builds the event, and the
 * caller then calls report(true) on it. cost and hasReferrer are never passed in; their defaults
 * are evaluated when the object is built.
 */
package app.talrevex

import android.content.Context
import android.net.Uri
import app.AppLaunchInfo
import app.InstallSourceUtil
import com.google.gson.annotations.SerializedName
import vd.ErrorReporter

/**
 * 应用安装来源归因埋点
 */
data class PvInstallReferrerTrace(
    // 获取安装来源的结果
    @SerializedName("result")
    val result: String,
    // 错误码
    @SerializedName("code")
    val code: String,
    // 错误信息
    @SerializedName("msg")
    val msg: String? = null,
    // 耗时
    @SerializedName("cost")
    val cost: Long = System.currentTimeMillis() - (AppLaunchInfo.getLaunchTimeValue() ?: 0L),
    // 安装来源包名
    @SerializedName("source_package_name")
    val sourcePackageName: String,
    // 安装来源
    @SerializedName("source_store_name")
    val sourceStoreName: String,

    // 以下为安装来源归因相关字段
    @SerializedName("install_referrer")
    val installReferrer: String? = null,
    @SerializedName("utm_source")
    val utmSource: String? = null,
    @SerializedName("utm_medium")
    val utmMedium: String? = null,
    @SerializedName("utm_campaign")
    val utmCampaign: String? = null,
    @SerializedName("click_ts")
    val clickTs: Long = 0,
    @SerializedName("install_ts")
    val installTs: Long = 0,
    @SerializedName("install_version")
    val installVersion: String? = null,
    @SerializedName("google_play_instant")
    val googlePlayInstant: Boolean = false,
    @SerializedName("has_referrer")
    val hasReferrer: Boolean = !installReferrer.isNullOrEmpty()
) : ErrorReporter("task_rd_tech_install_referrer") {
    companion object {
        private fun create(
            context: Context,
            result: String,
            code: String,
            msg: String?,
            installReferrerString: String?,
            clickTs: Long,
            installTs: Long,
            installVersion: String?,
            googlePlayInstant: Boolean
        ): PvInstallReferrerTrace {
            // If the installer package cannot be resolved, getStoreName receives the fallback
            // label instead of a real package name.
            val sourcePackageName = InstallSourceUtil.getInstallerSource(context) ?: "未知来源"
            val sourceStoreName = InstallSourceUtil.getStoreName(sourcePackageName) ?: "未知来源"

            // 借助商店链接解析 referrer 中的 utm 参数
            val uri = installReferrerString?.takeIf { it.isNotBlank() }?.let {
                // The referrer is a raw query string such as utm_source=google&utm_medium=cpc.
                // Appending it after ? to a fixed store URL lets Uri decode it, giving utmSource
                // google, utmMedium cpc and a null utmCampaign. Blank input skips parsing and
                // leaves all three null.
                Uri.parse("https://play.google.com/store/apps/details?${it}")
            }

            // cost is the current time minus the launch time at this moment, so launching at 1000
            // and building at 4500 gives 3500. With no recorded launch time it is the full current
            // time. hasReferrer is false for a null or empty referrer.
            return PvInstallReferrerTrace(
                result = result,
                code = code,
                msg = msg,
                sourcePackageName = sourcePackageName,
                sourceStoreName = sourceStoreName,
                installReferrer = installReferrerString,
                utmSource = uri?.getQueryParameter("utm_source"),
                utmMedium = uri?.getQueryParameter("utm_medium"),
                utmCampaign = uri?.getQueryParameter("utm_campaign"),
                clickTs = clickTs,
                installTs = installTs,
                installVersion = installVersion,
                googlePlayInstant = googlePlayInstant
            )
        }

        fun reportFailure(
            context: Context,
            code: String,
            msg: String?
        ) {
            // Failure events carry no referrer data, so hasReferrer ends up false and both
            // timestamps are zero.
            create(
                context = context,
                result = "failed",
                code = code,
                msg = msg,
                installReferrerString = null,
                clickTs = 0,
                installTs = 0,
                installVersion = null,
                googlePlayInstant = false
            ).report(true)
        }

        fun reportSuccess(
            context: Context,
            rawReferrer: String,
            clickTs: Long,
            installTs: Long,
            installVersion: String?,
            googlePlayInstant: Boolean
        ) {
            // An empty referrer still counts as a completed lookup with code OK but is reported as
            // result empty. A whitespace-only referrer is reported as success yet yields no utm
            // values.
            create(
                context = context,
                result = if (rawReferrer.isEmpty()) "empty" else "success",
                code = "OK",
                msg = if (rawReferrer.isEmpty()) "install referrer is empty" else null,
                installReferrerString = rawReferrer,
                clickTs = clickTs,
                installTs = installTs,
                installVersion = installVersion,
                googlePlayInstant = googlePlayInstant
            ).report(true)
        }
    }
}
