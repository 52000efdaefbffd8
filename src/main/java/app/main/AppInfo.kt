package app.main

import apk.FileHasher
import app.InstallSourceUtil
import app.host.HostApp
import com.torbedor.read.welriria.app.shortvideo.EvaApplication
import java.io.File
import java.util.TimeZone

object AppInfo : HostApp {
    /**
     * Evaluated once at object init. getTabIndex() returns 3, so this stays false.
     */
    private val isSandbox: Boolean = getTabIndex() == 4
    /**
     * Lazy, so the APK hash is computed on the first getRouteName() call and reused afterwards.
     */
    private val appSignature: String by lazy { loadAppSignature() }
    override fun getRouteName(): String {
        return appSignature
    }

    override fun open(params: MutableMap<String, String>) {
        params.also {
            it["p2"] = getRouteName()
            // Version code between a fixed prefix and suffix, e.g. 42 gives "1004266".
            it["p3"] = "100" + InstallSourceUtil.cachedVersionCode + "66"
            it["p4"] = "500888"
            it["p25"] = InstallSourceUtil.cachedVersionCode.toString()
            it["p29"] = platformAppId
            it["p33"] = "com.example.read.welriria"
            it["p40"] = getPackageName()
            it["p41"] = TimeZone.getDefault().id
        }
    }

    override fun getTabIndex(): Int {
        return 3
    }

    override fun getPackageName(): String {
        return "11.1.2"
    }

    fun isTestEnv(): Boolean {
        return isSandbox
    }

    override fun getAppName(): String {
        return "popoVibe"
    }

    override fun isLoggedIn(): Boolean {
        return false
    }

    /**
     * Hashes the installed APK file. Any failure along the way yields the fixed fallback value.
     */
    private fun loadAppSignature(): String {
        return runCatching {
            val startTime = EvaApplication.getLaunchStartTime()
            val applicationInfo = startTime.applicationContext.applicationInfo
            val file = applicationInfo.sourceDir.let(::File)
            FileHasher.of(file).computeHash()
        }.getOrNull() ?: "158688"
    }
}
