/*
 * Describes the host app to the rest of the program: a fixed name, version code, tab index and
 * package string, plus a route name taken from a hash of the installed APK file. open() writes
 * these values into a caller's parameter map under short keys, and NetworkClient folds that map
 * into every request's common parameters. The hash is computed lazily on first read and kept for
 * the process; any failure while hashing falls back to a fixed string.
 */
package app.main

import apk.FileHasher
import app.InstallSourceUtil
import app.host.HostApp
import com.torbedor.read.welriria.app.shortvideo.EvaApplication
import java.io.File
import java.util.TimeZone

object AppInfo : HostApp {
    /**
     * Evaluated once when the object initializes; tabIndex returns 3, so this is false.
     */
    private val isSandbox: Boolean = tabIndex == 4
    private val appSignature: String by lazy { loadAppSignature() }
    override val routeName: String
        get() = appSignature

    override fun open(params: MutableMap<String, String>) {
        params.also {
            it["p2"] = routeName
            // Wraps the version code, e.g. version code 25 gives "1002566".
            it["p3"] = "100" + InstallSourceUtil.cachedVersionCode + "66"
            it["p4"] = "500888"
            it["p25"] = InstallSourceUtil.cachedVersionCode.toString()
            it["p29"] = getPlatformAppId()
            it["p33"] = "com.example.read.welriria"
            it["p40"] = packageName
            it["p41"] = TimeZone.getDefault().id
        }
    }

    override val tabIndex: Int
        get() = 3

    override val packageName: String
        get() = "11.1.2"

    /** The app's id on the analytics platform; no real id is in this tree. */
    fun getPlatformAppId(): String = "YOUR_PLATFORM_APP_ID"

    fun isTestEnv(): Boolean {
        return isSandbox
    }

    override val appName: String
        get() = "popoVibe"

    override val isLoggedIn: Boolean
        get() = false

    private fun loadAppSignature(): String {
        return runCatching {
            val startTime = EvaApplication.instance
            val applicationInfo = startTime.applicationContext.applicationInfo
            val file = applicationInfo.sourceDir.let(::File)
            FileHasher.of(file).computeHash()
        }.getOrNull() ?: "158688"
    }
}
