/*
 * Registers a routed application provider that forwards each consent and startup call straight to
 * the ConsentManager singleton.
 */
package app.main

import android.app.Activity
import android.content.Context
import app.pop.PvApplicationProvider
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route

@Route(path = "/main/main/PvApplicationProvider")
@Module("main")
class MainApplicationProvider : PvApplicationProvider {

    private val delegate = ConsentManager

    override fun getConsentTexts(): Pair<String?, String?> {
        return delegate.getConsentTexts()
    }

    /**
     * The callback receives true or false from the consent info update, not from a shown form.
     */
    override fun showConsentForm(activity: Activity, callback:((Boolean) -> Unit)?) {
        delegate.showConsentForm(activity, callback)
    }

    override fun onConsentDismissed() {
        delegate.onConsentDismissed()
    }

    /**
     * The delegate sets the session flag and relaunches the app's launch activity in a new task.
     */
    override fun initSdk(context: Context) {
        delegate.initSdk(context)
    }

    override fun loadAndShowConsentFormIfRequired(activity: Activity, callback:((Boolean) -> Unit)?) {
        delegate.loadAndShowConsentFormIfRequired(activity,callback)
    }

}
