/*
 * Collects device, network, locale and environment facts and writes them into a caller's map as
 * short keyed string parameters, mostly through addParams. Values fixed for the process are
 * computed lazily once: the stored p1 identifier, the screen sides and the carrier code. The VPN,
 * USB debugging, developer options and emulator checks run again on each addParams call.
 * Everything reaches the platform through AppLaunchInfo.application, so that must be set before
 * any lazy value or device query is first used. The language field is shared state: addParams
 * overwrites it and getDeviceModel returns it.
 */
package device

import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import app.AppLaunchInfo
import app.RandomUtil
import app.cache.MmkvStore
import app.log.AppsFlyerManager
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.language.LanguageHelper
import com.torbedor.read.welriria.net.impl.integerToString
import com.torbedor.read.welriria.net.impl.removeSpaces
import device2.Device
import app.billing.pricing.BillingProvider
import java.net.URLEncoder
import java.util.Currency

object DeviceInfo : Device {


    /**
     * Read once per process through ConfigStore under key p1, so after the first run the stored
     * value is returned instead of a new one being generated.
     */
    val p1Id by lazy { initP1Id() }

    private fun initP1Id(): String {
        return loadOrCreateP1()
    }

    private fun loadOrCreateP1(): String {
        return ConfigStore.getOrPut("p1") {
            newP1Value()
        }
    }

    private fun newP1Value(): String {
        // Epoch milliseconds followed directly by six random digits with no separator, so the
        // value is made only of digits.
        return System.currentTimeMillis().toString() + RandomUtil.randomDigits(6)
    }

    /**
     * Carrier code sent as p9; cached for the process, so a SIM change is only seen after a
     * restart.
     */
    private val simCode by lazy { loadSimCode() }

    val shortSide by lazy { loadShortSide() }

    val longSide by lazy { loadLongSide() }

    /**
     * Pixel-count bucket from screenTierFor, built from the two lazily loaded sides.
     */
    private val screenTier by lazy { loadScreenTier() }

    /**
     * Set from the lowercased system locale language when the object is first loaded; addParams
     * later overwrites it with the locale language as returned, and getDeviceModel returns
     * whatever was stored last.
     */
    private var language = getSystemLanguage()

    // 常见模拟器默认 IMEI
    private val fakeImeis = setOf(
        "000000000000000",
        "e236e0728c92b092",
        "012345678912345",
    )

    // VPN 常见虚拟网卡名
    private val vpnInterfaces = setOf("tun0", "tun1", "ppp0", "pptp", "ipsec0", "utun0")

    private fun getSystemLanguage(): String {
        val systemLocale = LanguageHelper.getSystemLocale(AppLaunchInfo.application)
        return systemLocale.language.lowercase()
    }

    private fun carrierCodeOf(telephonyManager: TelephonyManager): String {
        // A code comes back only when the SIM is ready and reports an operator. Listed operator
        // codes collapse to "0", "1" or "3", and any other operator code is returned unchanged.
        // Every remaining case, such as an absent SIM, yields "2".
        val simState = telephonyManager.simState
        if (simState == TelephonyManager.SIM_STATE_READY) {
            val simOperator = telephonyManager.simOperator
            if (!TextUtils.isEmpty(simOperator)) {
                return when (simOperator) {
                    "46000" -> "0"    // China Mobile
                    "46001" -> "1"    // China Unicom
                    "46002" -> "0"    // China Mobile
                    "46003" -> "3"    // China Telecom
                    "46005" -> "3"    // China Telecom
                    "46007" -> "0"    // China Mobile
                    "46011" -> "3"    // China Telecom
                    else -> simOperator
                }
            }
        }
        return "2"
    }

    private fun loadSimCode(): String {
        // A missing telephony service gives the same "2" as a SIM that is not ready.
        return getTelephonyManager()?.let { carrierCodeOf(it) } ?: "2"
    }

    private fun screenTierFor(width: Int, height: Int): String {
        // Buckets by total pixel count, not by either side. For example, 720x1280 is 921,600
        // pixels, within 1280*800 = 1,024,000, so "16"; 1080x2400 is 2,592,000, so "19".
        val pixels = width * height
        return when {
            pixels <= 640 * 480 -> "10"
            pixels <= 720 * 720 -> "12"
            pixels <= 1280 * 800 -> "16"
            else -> "19"
        }
    }

    private fun getApplication(): Application {
        // Every lazy screen value and every telephony lookup calls this, so using them before the
        // application is recorded throws instead of returning defaults.
        return AppLaunchInfo.application ?: throw Exception("检查是否执行 PvContextUtils.init")
    }

    /**
     * Removes every space, then URL-encodes as UTF-8, so "Pixel 7 Pro" becomes "Pixel7Pro". Empty
     * input is replaced by "fff", so the result is never empty, and any encoding failure returns
     * the input unchanged.
     */
    fun urlEncodeNoSpaces(src: String): String {
        return runCatching {
            val spaceRemover = if (src.isEmpty()) {
                "fff"
            } else {
                " ".toRegex().replace(src, "")
            }
            URLEncoder.encode(spaceRemover, "utf-8")
        }.getOrDefault(src)
    }

    /**
     * 是否为运行在模拟器（含 Nox）上。命中任一项即返回 true。
     */
    @Suppress("DEPRECATION")
    private fun isEmulatorBuild(): Boolean {
        // Checks are joined by ||, so evaluation stops at the first matching Build field; the
        // BRAND/DEVICE pair counts only when both start with generic.
        return (
                // 通用 generic 镜像指纹
                Build.FINGERPRINT.startsWith("generic") ||
                        Build.FINGERPRINT.startsWith("unknown") ||
                        Build.FINGERPRINT.contains("emulator") ||
                        Build.FINGERPRINT.contains("vbox") ||
                        Build.MODEL.contains("google_sdk", ignoreCase = true) ||
                        Build.MODEL.contains("Emulator", ignoreCase = true) ||
                        Build.MODEL.contains("Android SDK built for", ignoreCase = true) ||
                        Build.MODEL.contains("sdk_gphone", ignoreCase = true) ||
                        Build.MANUFACTURER.contains("Genymotion", ignoreCase = true) ||
                        (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                        // 模拟器硬件
                        Build.HARDWARE.contains("goldfish") ||
                        Build.HARDWARE.contains("ranchu") ||
                        Build.HARDWARE.contains("vbox86") ||
                        // 系统 product
                        Build.PRODUCT.contains("sdk", ignoreCase = true) ||
                        Build.PRODUCT.contains("emulator", ignoreCase = true) ||
                        Build.PRODUCT.contains("vbox86p") ||
                        Build.BOARD.contains("nox", ignoreCase = true) ||
                        Build.BOOTLOADER.contains("nox", ignoreCase = true)
                )
    }

    /**
     * 传感器缺失检测 —— 传感器列表为空即返回 true。
     */
    private fun hasNoSensors(context: Context): Boolean {
        // A missing sensor service counts as not emulated, so only an empty sensor list reports
        // true.
        val sm = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return false
        return sm.getSensorList(Sensor.TYPE_ALL).isEmpty()
    }

    /**
     * IMEI 检测 —— 命中常见默认 IMEI 即返回 true；API 29 及以上不读取 deviceId。
     */
    @Suppress("DEPRECATION")
    private fun isFakeTelephony(context: Context): Boolean {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            ?: return false
        // From API 29 the identifier is not read at all, so this check can only match on older
        // releases; a missing permission also yields null and therefore false.
        val imei = try {
            if (Build.VERSION.SDK_INT < 29) tm.deviceId else null
        } catch (_: SecurityException) {
            null
        }
        return imei != null && imei in fakeImeis
    }

    private fun loadScreenTier(): String {
        return screenTierFor(shortSide, longSide)
    }

    private fun loadShortSide(): Int {
        // Takes the smaller of width and height, so the result does not depend on the current
        // orientation; 0 when display metrics are unavailable.
        val display = getApplication().resources?.displayMetrics
        return display?.let { it.widthPixels.coerceAtMost(it.heightPixels) } ?: 0
    }

    private fun loadLongSide(): Int {
        val display = getApplication().resources?.displayMetrics
        // Takes the larger of the two dimensions, or 0 without display metrics.
        return display?.let { it.widthPixels.coerceAtLeast(it.heightPixels) } ?: 0
    }

    override fun getDeviceId(): String {
        // Returns the last two characters of the SIM operator code, falling back to the network
        // operator code. The result is "" when neither is available or a lookup throws, and the
        // failure is logged.
        try {
            val simOperator = getTelephonyManager()?.simOperator
            if (simOperator?.isNotEmpty() == true) {
                return simOperator.takeLast(2)
            }
            val networkOperator = getTelephonyManager()?.networkOperator
            return if (networkOperator?.isNotEmpty() == true) { networkOperator.takeLast(2) } else ""
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("", "getMnc Exception", e)
        }
        return ""
    }

    override fun addParams(params: MutableMap<String, String>) {

        // Entries already in the caller's map under these keys are replaced.
        params["p1"] = "${p1Id.removeSpaces()}"
        // Sides joined by an underscore, for example "1080_2400", or "0_0" without display
        // metrics.
        params["p5"] = "${shortSide}_${longSide}"
        params["p9"] = simCode.removeSpaces()
        params["p16"] = urlEncodeNoSpaces(Build.MODEL).removeSpaces()
        params["p21"] = NetworkTypeHelper.getNetworkCode(getApplication()).integerToString()
        params["p22"] = urlEncodeNoSpaces(Build.VERSION.RELEASE.removeSpaces())
        params["p31"] = getDeviceToken(true).removeSpaces()

        val brand = urlEncodeNoSpaces(Build.BRAND).removeSpaces()
        params["p34"] = brand

        val languageHelper = LanguageHelper
        params["p36"] = languageHelper.serverKey

        // First three characters of the operator code, taken from getDeviceName.
        params["p37"] = getDeviceName()

        val systemLocale = languageHelper.getSystemLocale(AppLaunchInfo.application)
        params["p38"] = systemLocale.country
        // Keeps the shared language field, read by getDeviceModel, in step with the p39 value.
        language = systemLocale.language
        params["p39"] = systemLocale.language


        params["afid"] = AppsFlyerManager.getAppsFlyerUid().orEmpty()

        val orderToken = BillingProvider.getProvider()?.orderToken
        var symbol: String

        // Currency.getInstance throws for a null or unknown currency code; either case leaves p46
        // empty rather than failing the whole call.
        try {
            symbol = Currency.getInstance(orderToken).symbol
        } catch (e: Exception) {
            symbol = ""
        }
        params["p46"] = symbol

        // Each of the four environment checks below catches its own failures and reports false, so
        // every flag is written as "0" or "1" and parameter building never aborts.
        val isVpnActive = isVpnActive(AppLaunchInfo.application)
        if (isVpnActive) {
            params["p47"] = "1"
        } else {
            params["p47"] = "0"
        }

        val isUsbDebugEnabled = isUsbDebugEnabled(AppLaunchInfo.application)
        if (isUsbDebugEnabled) {
            params["p48"] = "1"
        } else {
            params["p48"] = "0"
        }

        val isDevOptionsEnabled = isDevOptionsEnabled(AppLaunchInfo.application)
        if (isDevOptionsEnabled) {
            params["p49"] = "1"
        } else {
            params["p49"] = "0"
        }

        val emulator =     isEmulator(AppLaunchInfo.application)
        if (emulator) {
            params["p50"] = "1"
        } else {
            params["p50"] = "0"
        }

        // Last two characters of the operator code, the same value getDeviceId returns.
        params["p51"] = "${getDeviceId()}"


        PvLOG.logDebug("language_setting", "用户设置到的语言：" + params)
    }

    private fun getTelephonyManager(): TelephonyManager? {
        return getApplication().getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }

    /**
     * The plaintext argument is not read. The Android ID is returned as is, and a null value makes
     * !! throw into the catch, so the result is "".
     */
    override fun getDeviceToken(plaintext: Boolean): String {
        return try {

            Settings.Secure.getString(getApplication().contentResolver, Settings.Secure.ANDROID_ID)!!
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    override fun getDeviceModel(): String {
        // Returns the language code stored at load time or by the latest addParams call.
        return language
    }

    /**
     * Returns the first three characters of the SIM operator code, falling back to the network
     * operator code; "" otherwise or when a lookup throws.
     */
    override fun getDeviceName(): String {
        try {
            val simOperator = getTelephonyManager()?.simOperator
            if (simOperator?.isNotEmpty() == true) {
                return simOperator.take(3)
            }
            val networkOperator = getTelephonyManager()?.networkOperator
            return if (networkOperator?.isNotEmpty() == true) { networkOperator.take(3) } else ""
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("getMcc", "getMcc Exception", e)
        }
        return ""
    }


    // —————————————————————————————————————————————————————————————————————
    // VPN 检测 —— 任一通道命中就返回 true
    // —————————————————————————————————————————————————————————————————————

    fun isVpnActive(context: Context): Boolean {
        return try {
            // True if the active network carries a VPN transport or, failing that, an interface
            // with a listed name is up; any exception gives false.
            hasVpnTransport(context) || hasVpnInterface()
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("TAG", "检测 VPN 状态失败", e)
            false
        }
    }

    @Suppress("DEPRECATION")
    private fun hasVpnTransport(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        // No active network or no capabilities means this channel reports no VPN.
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }

    /** 通过已启用的虚拟网卡名识别 VPN */
    private fun hasVpnInterface(): Boolean {
        return try {
            val interfaces = java.net.NetworkInterface.getNetworkInterfaces() ?: return false
            // Names must match exactly, so tun2, for example, is not counted.
            interfaces.asSequence().any { it.isUp && it.name in vpnInterfaces }
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("TAG", "通过 NetworkInterface 检测 VPN 失败", e)
            false
        }
    }

    // —————————————————————————————————————————————————————————————————————
    // USB 调试检测
    // —————————————————————————————————————————————————————————————————————

    fun isUsbDebugEnabled(context: Context): Boolean {
        return try {
            // A missing setting defaults to 0 and is read as disabled.
            Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) != 0
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("TAG", "检测 USB 调试状态失败", e)
            false
        }
    }

    // —————————————————————————————————————————————————————————————————————
    // 开发者模式检测
    // —————————————————————————————————————————————————————————————————————

    fun isDevOptionsEnabled(context: Context): Boolean {
        return try {
            Settings.Global.getInt(
                context.contentResolver,
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
                0
            ) != 0
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("TAG", "检测开发者模式状态失败", e)
            false
        }
    }

    // —————————————————————————————————————————————————————————————————————
    // 模拟器检测（Build / 传感器 / IMEI），命中任一项即返回 true
    // —————————————————————————————————————————————————————————————————————

    fun isEmulator(context: Context): Boolean {
        return try {
            // The Build checks run first; the sensor and IMEI queries are reached only when those
            // find nothing.
            isEmulatorBuild() || hasNoSensors(context) || isFakeTelephony(context)
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("TAG", "检测模拟器失败", e)
            false
        }
    }

    /**
     * Stores generated device values in the device_config store; here it holds p1.
     */
    private object ConfigStore : MmkvStore() {
        fun getConfig(key: String): String? {
            return openPreferences("device_config").getString(key, null)
        }

        fun putConfig(key: String, value: String) {
            val editor = openEditor("device_config")
            editor.putString(key, value)
            applyEditor(editor)
        }

        /**
         * Only a missing (null) entry triggers block, whose result is stored and returned; an
         * existing value, even an empty one, is returned untouched.
         */
        fun getOrPut(key: String, block: () -> String): String {
            var value = getConfig(key)
            if (value == null) {
                value = block()
                putConfig(key, value ?: "")
            }
            return value
        }
    }
}
