/*
 * Bridges the host's consent provider interface to GoogleConsentManager, turning its success and
 * failure signals into one nullable Boolean callback. showConsentForm only refreshes consent info,
 * while loadAndShowConsentFormIfRequired goes through ConsentCallback so a form is shown when
 * needed. initSdk marks the session as started and relaunches the app's launch activity in a fresh
 * task.
 */
package app.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.pop.PvApplicationProvider
import com.google.android.ump.FormError
import com.torbedor.read.welriria.app.shortvideo.EvaApplication
import com.torbedor.read.welriria.app.shortvideo.init.track.PvSensorTrack
import consent.GoogleConsentManager

object ConsentManager : PvApplicationProvider {


    override fun getConsentTexts(): Pair<String?, String?> {
        return PvSensorTrack.pageInfo
    }

    /**
     * Reports true as soon as consent info updates and false on any update error; no form is shown
     * here.
     */
    override fun showConsentForm(activity: Activity, callback:((Boolean) -> Unit)?) {
        GoogleConsentManager.requestConsentUpdate(
            activity,
            onConsentInfoUpdateSuccess = { onConsentGranted(callback) },
            onConsentInfoUpdateFailure = { error ->
                onConsentFormError(callback, error)
            }
        )
    }

    override fun onConsentDismissed() {
        GoogleConsentManager.resetConsent()
    }

    /**
     * If the package has no launch intent, only the flag is set and nothing restarts.
     */
    override fun initSdk(context: Context) {
        EvaApplication.sessionStarted = true
        // 重启应用
        val packageManager = context.packageManager
        val intent = packageManager.getLaunchIntentForPackage(context.packageName)
        if (null != intent) {
            val restartIntent = Intent.makeRestartActivityTask(intent.getComponent())
            if (restartIntent != null) {
                context.startActivity(restartIntent)
            }
        }
    }


    override fun loadAndShowConsentFormIfRequired(activity: Activity, callback:((Boolean) -> Unit)?) {
        GoogleConsentManager.showConsentFormIfRequired(activity, ConsentCallback(callback))
    }


    // 私有辅助方法


    private fun onConsentFormError(callback: ((Boolean) -> Unit)?, error: FormError) {
        callback?.invoke(false)
    }

    private  fun onConsentGranted(callback: ((Boolean) -> Unit)?,) {
        callback?.invoke(true)
    }

    /**
     * Any completed form yields true whatever canRequestAds is; a failed form yields false.
     */
    class ConsentCallback(private val callback:((Boolean) -> Unit)?  ) : GoogleConsentManager.ConsentFormCallback {

        override fun onFormFailed(error: FormError?) {
            callback?.invoke(false)
        }

        override fun onFormCompleted(canRequestAds: Boolean) {
            callback?.invoke(true)
        }
    }

}
