/*
 * Keeps the app's one account session and the Google advertising id that goes with it, holding the
 * live account in memory and mirroring it into the "account_config" preferences. At start-up, init
 * loads a saved login or visitor account and then fetches the advertising id on a background IO
 * coroutine. Only after that fetch is done can registerUser post to the visitor endpoint, and
 * clearAccount runs that registration under a mutex. Logins pushed in by callers, resets and
 * logoff all end in setCurrentAccount. That method resets the HTTP client when credentials change,
 * works out the new status and tells listeners, analytics, ads and push. login copies the stored
 * session fields and the advertising id into request parameters.
 */
package com.torbedor.read.welriria.app.shortvideo.provider.account

import android.content.SharedPreferences
import android.text.TextUtils
import app.cache.MmkvStore
import app.net.http.HttpResponse
import app.net.http.ParsedResponse
import app.net.http.HttpRequestBuilder
import app.net.http.getFetcher
import app.net.http.getHttp
import app.net.http.attachResponse
import app.analytics.AnalyticsTracker
import app.AppLaunchInfo
import app.account2.PvAccountModel
import app.account2.readAccount
import app.account2.readRegisterAccount
import app.account2.PvGoogleAdIdChange
import app.account2.PvRequestGoogleAdIdResult
import app.account2.PvAccountRegisterResult
import app.host.HostAppProvider
import app.main.AppInfo
import app.main.platformAppId
import app.log.AppsFlyerManager
import prireno.AdProvider
import app.alvefen.AlveFenListener
import app.alvefen.AlveFenListener.PvAlveFenEvent
import push2.PushProvider
import app.error.ErrorReporter
import identity.InstallIdProvider
import account.LoginBindProvider
import account.MineProvider
import auth.login.model.AccountRegisterBean
import device.DeviceInfo
import player.control.EventBus
import app.tapjoy.TapjoyUserIdManager
import com.pandora.common.applog.AppLogWrapper
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.PvIAccount
import com.torbedor.read.welriria.account.api.PvIAccountStatusListener
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.app.shortvideo.event.sendLaunchEvent
import com.torbedor.read.welriria.net.api.Method
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import com.torbedor.read.welriria.net.impl.removeSpaces
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

object PvAccount : MmkvStore(), PvIAccount {

    /**
     * Set at the start of init, so later calls, including the one inside clearAccount, return the
     * current name without reading preferences again.
     */
    @Volatile private var loaded = false
    /**
     * Assign only through setCurrentAccount, so that change detection, HTTP reset and
     * notifications run; null means status NONE.
     */
    private var currentAccount: PvAccountModel? = null
    /**
     * Becomes true when init's background fetch ends, whether or not an id was found; registerUser
     * does nothing while this is false.
     */
    @Volatile private var gaidReady = false

    private val VISITOR_URL = getHttp().getHostPath() + "/user/open/get_visitor"
    private val LOGOFF_URL = getHttp().getHostPath() + "/user/open/logoff"

    /**
     * clearAccount holds this around its null check and the call to registerUser, so two
     * concurrent callers cannot both register a visitor.
     */
    private val registerMutex = Mutex()
    private val gaidMutex = Mutex()

    /**
     * Keys are weak references, so a listener held nowhere else can be collected; the notify loops
     * skip references that have been cleared.
     */
    private val statusListeners = ConcurrentHashMap<WeakReference<PvIAccountStatusListener>, Boolean>()
    private val statusIds = ConcurrentHashMap<Int, Boolean>()
    /**
     * usrListenerIds holds each login listener's hashCode, so addLoginListener can reject a repeat
     * without resolving the weak keys; two listeners with equal hash codes count as one.
     */
    private val usrListeners = ConcurrentHashMap<WeakReference<AlveFenListener>, Boolean>()
    private val usrListenerIds = ConcurrentHashMap<Int, Boolean>()

    /**
     * Current advertising id, empty until set; it changes only through setGaid and is sent as
     * "p42" by login and setupVisitorRequest.
     */
    private var p42Value = ""
    /**
     * Built while currentAccount is still null, so it starts as an empty string; setCurrentAccount
     * updates it when the user name or status changes.
     */
    private val nameFlow = MutableStateFlow(name)
    private val accountPrefs = openPreferences("account_config")

    override val name: String
        get() = currentAccount?.userName.orEmpty()

    override val sessionToken: String
        get() = currentAccount?.zyeid.orEmpty()

    override val userId: String
        get() = currentAccount?.nick.orEmpty()

    override val nickname: String
        get() = currentAccount?.avatar.orEmpty()

    /**
     * Type 2 is a full account: LOGIN when zysid is not blank, LOGOUT otherwise, so type 2 with
     * zysid "" gives LOGOUT. Any other type is VISIT, and no account is NONE.
     */
    override val status: PvIAccount.PvAccountStatus
        get() {
            val account = currentAccount ?: return PvIAccount.PvAccountStatus.NONE
            return when (account.type) {
                2 -> if (account.zysid.isNullOrBlank()) {
                    PvIAccount.PvAccountStatus.LOGOUT
                } else {
                    PvIAccount.PvAccountStatus.LOGIN
                }
                else -> PvIAccount.PvAccountStatus.VISIT
            }
        }

    override fun observeSession(): MutableStateFlow<String> = nameFlow

    /**
     * Returns the name at once, which may be empty, because the advertising id fetch and any
     * automatic registration finish later on IO.
     */
    fun init(): String {
        if (loaded) return name
        loaded = true

        var loadedAccount = accountPrefs.readAccount()
        if (loadedAccount != null) {
            PvLOG.logInfo("PvAccountProvider_account_init", "【冷启动】读取本地--登录账号")
            setCurrentAccount(loadedAccount)
            PvLOG.logInfo("PvAccountProvider_account_init", "【冷启动】读取本地账号成功:$loadedAccount")
        }

        // Falls back to the stored visitor record only when no login account was found; if one was
        // found, it is also saved as the visitor record, so resetAccount(false) can restore it
        // later.
        if (currentAccount == null) {
            loadedAccount = accountPrefs.readRegisterAccount()
            if (loadedAccount != null) {
                PvLOG.logInfo("PvAccountProvider_account_init", "【冷启动】读取本地--游客账号")
                setCurrentAccount(loadedAccount)
                PvLOG.logInfo("PvAccountProvider_account_init", "【冷启动】读取游客账号成功:$loadedAccount")
            } else {
                PvLOG.logInfo("PvAccountProvider_account_init", "【冷启动】读取本地账号失败")
            }
        } else {
            writeRegisterAccount(currentAccount!!)
        }

        // Applies the cached id right away, so requests sent before the fresh fetch ends already
        // carry a p42 value.
        setGaid(accountPrefs.getString("key_cached_gaid", "") ?: "")

        // Runs on a fresh IO scope that no lifecycle owns; gaidReady is still set when every
        // attempt fails, and registration then uses whatever p42Value holds.
        CoroutineScope(Dispatchers.IO).launch {
            PvLOG.logInfo("PvAccountProvider_account_init", "开始获取googleAdId")
            val gaid = getGaidAndCache()
            if (gaid != null) {
                setGaid(gaid)
            }
            gaidReady = true
            // With no name yet, clearAccount registers a visitor now that the id fetch has ended;
            // runCatching keeps a failure inside this coroutine.
            if (TextUtils.isEmpty(requireAccount().name)) {
                PvLOG.logInfo("PvAccountProvider", "googleAdId 获取到了，此时没有账号，自动注册")
                runCatching { clearAccount() }
            }
            PvLOG.logInfo("PvAccountProvider", "googleAdId 获取结束：${gaidValue()}")
        }

        return name
    }

    /**
     * Posts to the logoff endpoint and takes the returned bean as the new visitor account; any
     * exception or empty body leaves it null.
     */
    override suspend fun verifyLogin(): Boolean {
        PvLOG.logDebug("PvAccountProvider", "开始账号注销")
        var registeredAccount: AccountRegisterBean? = runCatching {
            val response = getFetcher().fetch {
                setUrl(LOGOFF_URL)
                setupLogOffRequest(this)
            }
            val body = withContext(Dispatchers.IO) { readBody(response) }
            parseBody(body, response)
        }.getOrNull()
        PvLOG.logDebug("PvAccountProvider", "账号注销后新的游客账号: $registeredAccount")

        // When the current status is VISIT and the stored visitor record has a different name,
        // that record replaces the server result, even when the request failed.
        if (status == PvIAccount.PvAccountStatus.VISIT) {
            val accountWithOldScheme = accountPrefs.readRegisterAccount()
            var oldVisitorAccount: AccountRegisterBean? = null
            if (accountWithOldScheme != null) {
                PvLOG.logInfo("PvAccountProvider", "【从本地读取之前缓存的游客账号:$accountWithOldScheme")
                oldVisitorAccount = AccountRegisterBean(
                    accountWithOldScheme.userName,
                    accountWithOldScheme.zyeid,
                    accountWithOldScheme.type
                )
            }
            if (oldVisitorAccount != null && name != oldVisitorAccount.userName) {
                PvLOG.logInfo("PvAccountProvider", "当前账号 和 游客账号不一致，直接用本地的游客账号:$oldVisitorAccount")
                registeredAccount = oldVisitorAccount
            }
        }

        // On failure, "2" is posted and the current account and stored keys are left as they were.
        if (registeredAccount == null) {
            onRegisterFailed()
            return false
        }

        // clear() wipes every stored key, including the cached advertising id; onRegisterSuccess
        // then writes the visitor keys back.
        updateAccountPrefs {
            it.clear()
            it.remove("name")
            it.remove("key_register_name")
        }

        onRegisterSuccess(registeredAccount)
        return true
    }

    /**
     * Adds each value only when it is non-empty, with spaces removed; a map passed in with no
     * current account comes back unchanged.
     */
    override fun login(params: MutableMap<String, String>) {
        val account = currentAccount ?: return
        putParam(params, "zyeid", account.zyeid)
        putParam(params, "zysid", account.zysid)
        putParam(params, "usr", account.userName)
        putParam(params, "p42", p42Value)
    }

    /**
     * Wipes the stored keys and leaves no account, without registering a new visitor; status
     * becomes NONE, which notifyStatusChanged does not broadcast.
     */
    override fun logout() {
        updateAccountPrefs {
            it.clear()
            it.remove("name")
            it.remove("key_register_name")
        }
        setCurrentAccount(null)
    }

    /**
     * Registers a visitor only when no account is held; it returns without effect while an account
     * exists or while gaidReady is still false.
     */
    override suspend fun clearAccount() {
        if (!loaded) {
            init()
        }

        registerMutex.withLock {
            if (currentAccount == null) {
                registerUser()
            }
        }
    }

    /**
     * Parse errors and a null parse result are logged and swallowed, so the current account is
     * kept. If the user name matches the current one and the incoming zyeid is empty, the old
     * zyeid is kept; for example, the same name with zyeid "" keeps the stored zyeid.
     */
    override fun updateFromJson(json: JSONObject) {
        PvLOG.logDebug("PvAccountProvider", "回调账号登录函数，当前登录的账号信息为：$json")
        try {
            var incomingAccount = getHttp().fromJson<PvAccountModel>(json.toString(), PvAccountModel::class.java)
                ?: throw NullPointerException("解析登录数据失败，无法保存登录数据")
            if (currentAccount?.userName == incomingAccount.userName && incomingAccount.zyeid.isEmpty()) {
                incomingAccount = incomingAccount.copy(zyeid = currentAccount?.zyeid ?: "")
            }
            PvLOG.logDebug("PvAccountProvider", "解析账号信息成功，即将切换账号")
            // The account is switched before its fields are written, so listeners are notified
            // before the preferences change.
            setCurrentAccount(incomingAccount.copy())
            updateAccountPrefs {
                it.putString("zysid", incomingAccount.zysid)
                it.putString("zyeid", incomingAccount.zyeid)
                it.putString("nick", incomingAccount.nick)
                it.putString("name", incomingAccount.userName)
                it.putString("avatar", incomingAccount.avatar)
                it.putInt("type", incomingAccount.type)
            }
            // Also saves the account as the visitor record, which resetAccount(false) reads back.
            currentAccount?.let(::writeRegisterAccount)
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("PvAccountProvider", "解析或切换登录账号信息失败，终止账号登录回调", e)
        }
    }

    /**
     * With destroy true, all stored data is wiped and a new visitor is registered on GlobalScope.
     * With destroy false, only the name and session fields are blanked and the visitor record
     * becomes current again.
     */
    override fun resetAccount(destroy: Boolean) {
        PvLOG.logInfo("档位缓存", "退登清除")
        if (destroy) {
            updateAccountPrefs {
                it.clear()
                it.remove("name")
                it.remove("key_register_name")
            }
            setCurrentAccount(null)
            GlobalScope.launch(Dispatchers.IO) {
                clearAccount()
            }
            return
        }

        updateAccountPrefs {
            it.remove("name")
            it.putString("zysid", "")
            it.putString("zyeid", "")
            it.putString("avatar", "")
        }
        // readRegisterAccount may return null here when no visitor record was stored, which leaves
        // no account.
        setCurrentAccount(accountPrefs.readRegisterAccount())
    }

    override fun isVisitor(): Boolean = MineProvider.provider?.isVipUser() == true

    override fun addLoginListener(listener: AlveFenListener) {
        if (usrListenerIds.containsKey(listener.hashCode())) return
        usrListeners[WeakReference(listener)] = true
        usrListenerIds[listener.hashCode()] = true
    }

    /**
     * Drops the id first, then removes the first weak key whose referent equals the listener;
     * references already cleared stay in the map.
     */
    override fun removeLoginListener(listener: AlveFenListener) {
        if (!usrListenerIds.containsKey(listener.hashCode())) return
        usrListenerIds.remove(listener.hashCode())
        val iterator = usrListeners.keys.iterator()
        while (iterator.hasNext()) {
            val ref = iterator.next()
            val registered = ref.get()
            if (registered != null && registered == listener) {
                iterator.remove()
                break
            }
        }
    }

    /**
     * Posts "2" on the first-visitor channel, and onRegisterSuccess posts "1", so observers can
     * tell the outcome apart.
     */
    private fun onRegisterFailed() {
        PvLOG.logDebug("account_visitor", "账号注册失败")
        EventBus.instance.channel("key_get_first_visitor_info", String::class.java).postValue("2")
    }

    /**
     * The new account has no zysid, so status becomes VISIT unless the server type is 2, which
     * gives LOGOUT.
     */
    private fun onRegisterSuccess(registeredAccount: AccountRegisterBean) {
        PvLOG.logDebug("account_visitor", registeredAccount.toString())
        setCurrentAccount(
            PvAccountModel(
                userName = registeredAccount.userName.orEmpty(),
                type = registeredAccount.type,
                zyeid = registeredAccount.zyeid.orEmpty()
            )
        )
        updateAccountPrefs {
            it.putString("key_register_name", registeredAccount.userName)
            it.putString("key_register_zyeid", registeredAccount.zyeid)
            it.putInt("key_register_type", registeredAccount.type)
        }
        EventBus.instance.channel("key_get_first_visitor_info", String::class.java).postValue("1")
        reportVisitorToSensors(registeredAccount)
        sendLaunchEvent("cold", "icon")
    }

    private fun putParam(params: MutableMap<String, String>, key: String, value: String?) {
        if (!value.isNullOrEmpty()) {
            params[key] = value.removeSpaces()
        }
    }

    /**
     * Returns quietly until gaidReady is set; init calls clearAccount again once it is.
     */
    private suspend fun registerUser() {
        if (!gaidReady) {
            PvLOG.logError("PvAccountProvider", "googleAdId 还没有获取到,先不注册账号")
            return
        }

        var errorMsg = ""
        val registerResult = runCatching {
            val response = getFetcher().fetch {
                setUrl(VISITOR_URL)
                setupVisitorRequest(this)
            }
            val body = withContext(Dispatchers.IO) { readBody(response) }
            parseBody(body, response)
        }

        // Joins the message and its cause; an exception with no cause gives text such as
        // "timeout，null".
        registerResult.exceptionOrNull()?.let {
            errorMsg = "${it.message}，${it.cause?.message}"
        }

        val registeredAccount = registerResult.getOrNull()
        if (registeredAccount != null) {
            onRegisterSuccess(registeredAccount)
            ErrorReporter.report(
                PvAccountRegisterResult(
                    result = "success"
                )
            )
        } else {
            onRegisterFailed()
            ErrorReporter.report(
                PvAccountRegisterResult(
                    result = "failed",
                    msg = errorMsg
                )
            )
        }
    }

    /**
     * Resets the HTTP client and reports only on a real change; for example, an empty cache
     * followed by a fetched id gives one report, and fetching the same id again gives none.
     */
    private fun setGaid(newGaid: String) {
        val oldGaid = p42Value
        p42Value = newGaid
        if (oldGaid != newGaid) {
            getHttp().reset()
            ErrorReporter.report(
                PvGoogleAdIdChange(
                    oldGaid = oldGaid,
                    gaid = newGaid
                )
            )
        }
    }

    /**
     * Central account switch: it resets HTTP, notifies on status change, then runs the user-change
     * side effects and a VIP refresh.
     */
    private fun setCurrentAccount(newAccount: PvAccountModel?) {
        val previousAccount = currentAccount
        // Must be read before the assignment, because status is computed from currentAccount.
        val oldStatus = status
        currentAccount = newAccount

        // Any difference in name, zysid or zyeid resets the HTTP client, including a change from
        // null to an account or back.
        if (
            previousAccount?.userName != newAccount?.userName ||
            previousAccount?.zysid != newAccount?.zysid ||
            previousAccount?.zyeid != newAccount?.zyeid
        ) {
            getHttp().reset()
        }

        val newStatus = status
        val statusChanged = oldStatus != newStatus
        if (statusChanged) {
            notifyStatusChanged(newStatus)
        }

        PvLOG.logInfo(
            "PvAccountProvider",
            "oldStatus: $oldStatus --- newStatus: $newStatus -- 登录状态发生变化： $statusChanged"
        )

        runCatching {
            newAccount?.userName?.let { userName ->
                if (!TextUtils.isEmpty(userName)) {
                    AnalyticsTracker.setUser(userName)
                }
            }
        }

        PvLOG.logDebug("PvAccountProvider", "当前用户信息：$newAccount")

        var userInfoChanged = false
        // Runs on a name change or on a status-only change, for example the same name moving from
        // VISIT to LOGIN after updateFromJson.
        if (previousAccount?.userName != newAccount?.userName || statusChanged) {
            AppsFlyerManager.setCustomerId(newAccount?.userName.orEmpty())
            PushProvider.getInstance()?.requestPushToken()
            notifyListeners(
                PvAlveFenEvent(
                    new = newAccount?.userName.orEmpty(),
                    old = previousAccount?.userName.orEmpty()
                )
            )
            nameFlow.value = newAccount?.userName.orEmpty()
            AppLogWrapper.getAppLogInstance()?.setUserUniqueID(newAccount?.userName.orEmpty())

            // A null previous account means the first account since start-up or since a logout, so
            // the ad strategy is loaded with true.
            if (previousAccount == null) {
                AdProvider.provider?.loadStrategy(true)
            }

            TapjoyUserIdManager.realSetUserId(newAccount?.userName.orEmpty())
            AdProvider.provider?.onTagChanged(previousAccount?.userName, newAccount?.userName)

            // Login-bind completion fires only when the name changes, not on a status-only change.
            val isLoginBind = previousAccount?.userName != newAccount?.userName
            if (isLoginBind) {
                LoginBindProvider.provider?.onLoginBindFinished()
            }
            userInfoChanged = true
        }

        if (statusChanged || userInfoChanged) {
            // The VIP refresh runs on GlobalScope, and runCatching swallows its errors.
            GlobalScope.launch(Dispatchers.IO) {
                runCatching { MineProvider.provider?.refreshVipStatus() }
            }
        }
    }

    private fun reportVisitorToSensors(registeredAccount: AccountRegisterBean) {
        runCatching {
            AnalyticsTracker.track(
                "task_init_user",
                JSONObject().apply {
                    put("tracking_type", "other")
                    put("user_name", registeredAccount.userName)
                    put("login_id", registeredAccount.userName)
                    put("type", registeredAccount.type.toString())
                    put("zyeid", registeredAccount.zyeid)
                }
            )
        }
    }

    private fun notifyListeners(event: PvAlveFenEvent) {
        // Iterates over a snapshot, so listeners may add or remove listeners while events are
        // delivered.
        for (ref in usrListeners.keys.toList()) {
            ref.get()?.onEvent(event)
        }
    }

    private fun notifyStatusChanged(status: PvIAccount.PvAccountStatus) {
        // NONE maps to no event, so the method returns without notifying anyone.
        val event = when (status) {
            PvIAccount.PvAccountStatus.VISIT -> PvIAccountStatusListener.PvStatusChangeEvent.REGISTER
            PvIAccount.PvAccountStatus.LOGIN -> PvIAccountStatusListener.PvStatusChangeEvent.LOGIN
            PvIAccount.PvAccountStatus.LOGOUT -> PvIAccountStatusListener.PvStatusChangeEvent.LOGOUT
            else -> return
        }

        for (ref in statusListeners.keys.toList()) {
            ref.get()?.onStatusChanged(event)
        }
    }

    private fun updateAccountPrefs(block: (SharedPreferences.Editor) -> Unit) {
        val editor = openEditor("account_config")
        block(editor)
        applyEditor(editor)
    }

    private fun writeRegisterAccount(account: PvAccountModel) {
        updateAccountPrefs {
            it.putString("key_register_name", account.userName)
            it.putString("key_register_zyeid", account.zyeid)
            it.putInt("key_register_type", account.type)
        }
    }

    /**
     * Writes the cache only for a non-empty id and returns null after every retry has failed; the
     * mutex keeps concurrent callers from fetching at the same time.
     */
    private suspend fun getGaidAndCache(): String? = gaidMutex.withLock {
        PvLOG.logInfo("PvAccountProvider", "缓存失效，重新获取GAID")
        val gaid = getGaidWithRetry()
        if (!gaid.isNullOrEmpty()) {
            updateAccountPrefs {
                it.putString("key_cached_gaid", gaid)
            }
            PvLOG.logInfo("PvAccountProvider", "GAID已缓存: $gaid")
        }
        gaid
    }

    /**
     * Blocking call that reports each outcome with elapsed time and the Play Services result code,
     * which stays -1 if the availability check itself throws. Failures are rethrown, so
     * getGaidWithRetry counts them as failed attempts.
     */
    private fun fetchGaid(): String {
        val start = System.currentTimeMillis()
        var resultCode = -1
        var limitAdTracking = "unknown"

        return try {
            val availability = GoogleApiAvailability.getInstance()
            resultCode = availability.isGooglePlayServicesAvailable(AppLaunchInfo.application)
            if (resultCode != ConnectionResult.SUCCESS) {
                throw Exception("Google Play Services not available, code: $resultCode")
            }

            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppLaunchInfo.application)
            val gaid = adInfo.id

            // An empty id and this all-zero id are both thrown as invalid.
            if (gaid.isNullOrEmpty() || gaid == "00000000-0000-0000-0000-000000000000") {
                throw Exception("Invalid GAID: $gaid")
            }

            limitAdTracking = runCatching {
                if (adInfo.isLimitAdTrackingEnabled) "true" else "false"
            }.getOrDefault("unknown")

            PvRequestGoogleAdIdResult(
                result = "success",
                link = gaid,
                time = System.currentTimeMillis() - start,
                isLimit = limitAdTracking,
                apiAvailability = resultCode.toString()
            ).report()

            gaid
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("PvAccountProvider", "获取GAID异常: ${e.message}", e)
            // Sorts the failure by substring, and the first match wins; a message containing
            // "Invalid GAID" gives invalid_gaid before the later checks are tried.
            val errorType = when {
                e.message.orEmpty().contains("Google Play Services not available") -> "google_play_unavailable"
                e.message.orEmpty().contains("Invalid GAID") -> "invalid_gaid"
                e.message.orEmpty().contains("timeout") -> "timeout"
                e.message.orEmpty().contains("network") -> "network_error"
                e.message.orEmpty().contains("permission") -> "permission_denied"
                e.message.orEmpty().contains("service") -> "service_error"
                else -> "unknown_error"
            }

            PvRequestGoogleAdIdResult(
                result = "failed",
                errorType = errorType,
                msg = e.message,
                time = System.currentTimeMillis() - start,
                isLimit = limitAdTracking,
                apiAvailability = resultCode.toString()
            ).report()

            throw e
        }
    }

    /**
     * Makes at most 3 attempts, each capped at 10000 ms. It waits 1000 ms after the first failure
     * and 2000 ms after the second, and not at all after the third, so the worst case is about 33
     * seconds.
     */
    private suspend fun getGaidWithRetry(): String? {
        val maxRetries = 3
        val retryDelayMs = 1000L
        val timeoutMs = 10000L

        repeat(maxRetries) { index ->
            val attempt = index + 1
            PvLOG.logInfo("PvAccountProvider", "获取GAID，第${attempt}次尝试")

            val gaid = try {
                // withTimeout stops only the waiting here; the fetch runs in its own IO scope and
                // is not cancelled by this timeout.
                val pending = CoroutineScope(Dispatchers.IO).async { fetchGaid() }
                withTimeout(timeoutMs) {
                    pending.await()
                }
            } catch (e: Exception) {
                PvLOG.logWarn("PvAccountProvider", "第${attempt}次获取GAID失败: ${e.message}")
                // Back off a little longer after each failed attempt, except after the last one
                if (attempt < maxRetries) {
                    val waitTime = retryDelayMs * attempt
                    PvLOG.logInfo("PvAccountProvider", "等待${waitTime}ms后重试")
                    delay(waitTime)
                }
                return@repeat
            }

            if (!gaid.isNullOrEmpty()) {
                PvLOG.logInfo("PvAccountProvider", "GAID获取成功: $gaid")
                return gaid
            }
        }

        PvLOG.logError("PvAccountProvider", "所有重试均失败，无法获取GAID")
        return null
    }

    fun gaidValue(): String = p42Value

    /**
     * Adds the mode=test body only when the host reports a login; otherwise the POST goes out with
     * no body set.
     */
    private fun setupLogOffRequest(requestBuilder: HttpRequestBuilder) {
        requestBuilder.setMethod(Method.POST)
        if (HostAppProvider.getHost().isLoggedIn) {
            requestBuilder.setPostBody(mutableMapOf("mode" to "test"))
        }
    }

    /**
     * Sends the current advertising id, app id, device id and install id; an empty p42 is still
     * sent, because it is not filtered as putParam would filter it.
     */
    private fun setupVisitorRequest(requestBuilder: HttpRequestBuilder) {
        val params = mutableMapOf<String, String>()
        params["p42"] = p42Value
        params["app_id"] = AppInfo.platformAppId
        params["device_no"] = DeviceInfo.p1Id
        params["install_id"] = InstallIdProvider.getInstallId()
        requestBuilder.setPostBody(params)
        requestBuilder.setMethod(Method.POST)
    }

    // Reads the response body as text, failing on HTTP error codes and missing bodies
    private fun readBody(response: HttpResponse): String {
        // Any code of 400 or more, for example 404, throws with the response attached, so callers'
        // runCatching turns it into a null result.
        if (response.code >= 400) {
            val code = response.code
            throw PvHttpResponseException(code, "http code == ${response.code}").attachResponse(response)
        }
        return response.body.string
            ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
    }

    /**
     * Returns null when the parsed response holds no body, and both callers treat that as a failed
     * registration.
     */
    private fun parseBody(body: String, response: HttpResponse): AccountRegisterBean? {
        val parsed = ParsedResponse<AccountRegisterBean>(body, AccountRegisterBean::class.java)
        parsed.response = response
        return parsed.getBodyOrNull()
    }
}
