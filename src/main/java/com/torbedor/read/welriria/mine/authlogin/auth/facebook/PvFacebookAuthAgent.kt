/*
 * Runs a Facebook login as a suspend call and returns a PvAuthResult. On the main thread,
 * authenticate initializes the SDK if needed, registers a FacebookLoginCallback with a new
 * CallbackManager, and suspends. The login page is then launched from the activity's lifecycle
 * scope. The coroutine resumes exactly once: from onSuccess, onError or onCancel, or from the
 * catch block if launching the page throws. Any later resume attempt is absorbed rather than
 * rethrown.
 */
package com.torbedor.read.welriria.mine.authlogin.auth.facebook

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.facebook.FacebookException
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.torbedor.read.welriria.PvLOG
import auth.PlatformAuthenticator
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookSdk

/**
 * Facebook 授权实现
 */
object PvFacebookAuthAgent : PlatformAuthenticator {

    /**
     * Platform tag used in every log line and failure message below.
     */
    override val platform: String
        get() = "facebook"

    override suspend fun authenticate(activity: FragmentActivity): PlatformAuthenticator.PvAuthResult =
        withContext(Dispatchers.Main) {
            PvLOG.logInfo("auth_facebook", "执行 $platform 授权流程")
            // 未初始化时先初始化 Facebook SDK
            if (!FacebookSdk.isInitialized()) {
                // The SDK must be initialized before LoginManager is touched below.
                FacebookSdk.sdkInitialize(activity.applicationContext)
            }
            // Suspends until the registered callback or the launch failure handler resumes this
            // continuation with a result.
            suspendCoroutine { continuation ->
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)
                // A fresh CallbackManager is created for each call, so each login attempt gets its
                // own callback registration.
                val callbackManager: CallbackManager = CallbackManager.Factory.create()
                // 登录结果通过该回调返回
                LoginManager.getInstance().registerCallback(callbackManager, FacebookLoginCallback(continuation))
                PvLOG.logInfo("auth_facebook", "正在吊起 $platform 授权页面")
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        LoginManager.getInstance().logInWithReadPermissions(
                            activity,
                            callbackManager,
                            listOf("public_profile", "email")
                        )
                    } catch (e: Exception) {
                        // runCatching swallows the IllegalStateException a second resume would
                        // throw, for example if a callback has already resumed the continuation.
                        runCatching {
                            continuation.resume(
                                PlatformAuthenticator.PvAuthResult(
                                    code = -2,
                                    msg = "$platform 授权页面吊起异常",
                                    error = e
                                )
                            )
                        }
                    }
                }
            }
        }

    /**
     * Turns the three Facebook outcomes into PvAuthResult codes: success carries only the token,
     * error uses -2 and cancel uses -1.
     */
    private class FacebookLoginCallback(private val continuation: Continuation<PlatformAuthenticator.PvAuthResult>) :
        FacebookCallback<LoginResult> {
        override fun onError(error: FacebookException) {
            try {
                PvLOG.logErrorWithThrowable("auth_facebook", "$platform 授权回调 Error，授权失败", error)
                // The message falls back to "facebook err" when the exception has no message.
                continuation.resume(
                    PlatformAuthenticator.PvAuthResult(
                        code = -2,
                        msg = error.message ?: "facebook err",
                        error = error
                    )
                )
            } catch (e: IllegalStateException) {
                // A Continuation throws IllegalStateException if it is resumed twice, so a
                // repeated callback is only printed.
                e.printStackTrace()
            }
        }

        override fun onSuccess(result: LoginResult) {
            try {
                // 先打印下
                PvLOG.logInfo("auth_facebook", "$platform 授权回调 PvSuccess，授权信息为：$result")
                // Only the access token string is passed on; the permissions in the LoginResult
                // are dropped.
                continuation.resume(
                    PlatformAuthenticator.PvAuthResult(
                        token = result.accessToken.token
                    )
                )
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }

        override fun onCancel() {
            try {
                PvLOG.logError("auth_facebook", "$platform 授权回调 Cancel，授权失败")
                // Cancellation is kept apart from errors by its own code, -1.
                continuation.resume(
                    PlatformAuthenticator.PvAuthResult(
                        code = -1,
                        msg = "$platform 授权回调Cancel"
                    )
                )
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Clears the SDK's current login so the next authenticate starts a new login.
     */
    fun logout() {
        LoginManager.getInstance().logOut()
    }
}
