/*
 * Answers the main module's questions from the upgrade dialog fragment's static helpers and the
 * global activity stack, and opens routed fragments in a container activity. isReady and
 * isForceUpdate scan the stack on every call, so their answers follow whatever activities are
 * alive at that moment. Because this is an object, its flows are process-wide state.
 */
package app.main.provider

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import app.ActivityStack
import app.pop.PvApplicationProvider
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.main.impl.page.PvMainFragment
import com.torbedor.read.welriria.main.impl.view.PvAPPUpgradeDialogFragment
import com.torbedor.read.welriria.main.impl.view.PvFragmentContainerActivity
import com.torbedor.read.welriria.router.api.insOrNull
import kotlinx.coroutines.flow.MutableStateFlow

object MainProviderImpl : app.ctx.MainProvider {
    private val selectedTabLive = MutableLiveData(0)

    override fun isUpdating() = PvAPPUpgradeDialogFragment.isCurrentResumed()

    override fun isShowing() = PvAPPUpgradeDialogFragment.isUpgradeDialogShowing()

    override fun getVisibleFlow() = upgradeFlow

    // True when some MainActivity currently hosts a PvMainFragment
    override fun isReady() = ActivityStack.activityStack.filterNotNull().any { activity ->
        activity.localClassName.contains(".MainActivity") &&
            activity is PvActivityBase &&
            activity.supportFragmentManager?.fragments?.any { it is PvMainFragment } == true
    }

    override fun dismissUpdate() = PvAPPUpgradeDialogFragment.dismissDialog()

    override fun getDismissFlow() = upgradeVisible

    /**
     * Unlike isReady, this only needs a matching activity on the stack and does not check which
     * fragments it hosts. The match is a substring test on localClassName, so a name such as
     * main.MainActivity counts.
     */
    override fun isForceUpdate() = ActivityStack.activityStack.filterNotNull().any {
        it.localClassName.contains(".MainActivity")
    }

    override fun showUpGradeDialog(
        onConfirmClick: (() -> Unit)?,
        onCloseClick: (() -> Unit)?,
        onDismiss: (() -> Unit)?
    ) =
        PvAPPUpgradeDialogFragment.showUpgradeDialog(onConfirmClick, onCloseClick, onDismiss)

    override fun isUpdateChecked() = PvAPPUpgradeDialogFragment.shouldShowUpgrade()

    private val tabChangeLive = MutableLiveData(1)

    /**
     * Does nothing unless the router yields a PvApplicationProvider. The provider serves only as a
     * gate and none of its members are used.
     */
    override fun startFragment(context: Context, path: String, bundle: Bundle?) {
        insOrNull(PvApplicationProvider::class, "/main/main/PvApplicationProvider")?.run {
            // app端跳转策略
            val intent = Intent(context, PvFragmentContainerActivity::class.java)
            // 传递参数
            intent.putExtra("extra_fragment_path", path)
            // Assigning replaces all flags. NEW_TASK is what allows a non-Activity context, such
            // as the application, to start an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            if (bundle != null) {
                // putExtras runs after the path extra is set, so a bundle that carries
                // extra_fragment_path overrides the path argument.
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
        }
    }

    /**
     * getDismissFlow returns upgradeVisible and getVisibleFlow returns upgradeFlow. Both start at
     * false.
     */
    private val upgradeVisible = MutableStateFlow(false)
    private val upgradeFlow = MutableStateFlow(false)
}
