/*
 * Registers the main module's MainProvider with the router and hands each call to the
 * MainProviderImpl object. Because of this, every routed instance shares that object's state, such
 * as its upgrade flows. The calls cover upgrade dialog queries and control, whether the main
 * screen is ready, and opening a fragment inside a container activity.
 */
package app.main.provider

import android.content.Context
import android.os.Bundle
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route

@Route(path = "/main/main_module/PvMainProvider")
@Module("main_module")
class MainProvider : app.ctx.MainProvider {
    private val delegate = MainProviderImpl

    override fun isUpdating() =
        delegate.isUpdating()

    override fun isShowing() = delegate.isShowing()

    override fun getVisibleFlow() = delegate.getVisibleFlow()

    override fun isReady() = delegate.isReady()

    override fun dismissUpdate() =
        delegate.dismissUpdate()

    override fun getDismissFlow() =
        delegate.getDismissFlow()

    override fun isForceUpdate() =
        delegate.isForceUpdate()

    override fun showUpGradeDialog(
        onConfirmClick: (() -> Unit)?,
        onCloseClick: (() -> Unit)?,
        onDismiss: (() -> Unit)?
    ) = delegate.showUpGradeDialog(
        onConfirmClick, onCloseClick, onDismiss
    )

    override fun isUpdateChecked() = delegate.isUpdateChecked()

    override fun startFragment(context: Context, path: String, bundle: Bundle?) =
        delegate.startFragment(context, path, bundle)
}
