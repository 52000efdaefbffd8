/*
 * Ad callback tied to an activity: it reports that activity's lifecycle when the activity
 * implements LifecycleOwner, and null otherwise.
 */
package prireno

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

abstract class ActivityAdCallback(protected val activity: Activity) : AdCallback {

    override val lifecycle: Lifecycle?
        get() {
            return (activity as? LifecycleOwner)?.lifecycle
        }
}
