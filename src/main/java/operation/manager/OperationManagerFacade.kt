/*
 * Exposes the operation task manager through the OperationManager interface, annotated with a
 * module name and route path for the router. Every member forwards straight to the
 * PvOperationTaskManager singleton, so the facade keeps no state of its own. Observable properties
 * hand back the manager's own LiveData and StateFlow, and suspend members stay suspend, so callers
 * must run them in a coroutine.
 */
package operation.manager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import com.torbedor.read.welriria.operation.api.bean.PvOperationTaskBean
import com.torbedor.read.welriria.operation.impl.PvOperationTaskManager
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import app.track.Trackable
import app.track.ViewTrack
import kotlinx.coroutines.flow.StateFlow
import operation.tab.PvForceOperationTriggerEvent
import operation.tab.OperationManager
import operation.tab.OperationStatus
import operation.tab.TabAction
import org.json.JSONObject

@Module("module_operation")
@Route(path = "/main/module_operation/operation_manager")
class OperationManagerFacade : OperationManager {

    /**
     * This holds the singleton object itself rather than a new instance, so every facade instance
     * shares one manager.
     */
    private val manager: PvOperationTaskManager = PvOperationTaskManager
    /**
     * This is a getter rather than a stored value, so each read returns whatever the manager
     * currently exposes.
     */
    override val triggerEvent: LiveData<PvForceOperationTriggerEvent>
        get() = manager.triggerEvent

    override val tabActions: LiveData<Map<Int, TabAction>>
        get() = manager.tabActions

    override val eventFlow: StateFlow<OperationStatus>
        get() = manager.eventFlow

    override suspend fun reportOperationEvent(resType: Int, pos: String, taskId: String, playId: String) {
        manager.reportOperationEvent(resType, pos, taskId, playId)
    }

    override fun showTabPanel(fragment: Fragment, tabIndex: Int, viewTrack: ViewTrack?) {
        manager.showTabPanel(fragment, tabIndex, viewTrack)
    }

    override fun hideTabPanel(fragment: Fragment, tabIndex: Int, viewTrack: ViewTrack?) {
        manager.hideTabPanel(fragment, tabIndex, viewTrack)
    }

    /**
     * This returns null when the manager has no bean for the tab, resource type and scene, and
     * callers must handle that case.
     */
    override fun getValidOperationTaskBean(
        tabIndex: Int,
        resType: Int,
        scene: String
    ): PvOperationTaskBean? = manager.getValidOperationTaskBean(tabIndex, resType, scene)

    override suspend fun reset() {
        manager.reset()
    }

    /**
     * The Boolean result comes back from the manager unchanged, and notifyDisplay is passed
     * through without interpretation.
     */
    override suspend fun forceInsertOperationTask(
        operationTask: PvOperationTaskBean,
        notifyDisplay: Boolean
    ): Boolean = manager.forceInsertOperationTask(operationTask, notifyDisplay)

    override fun showOperationPopup(
        viewTrack: Trackable?,
        jsonObject: JSONObject?,
        fragmentManager: FragmentManager,
        block: ((Boolean) -> Unit)?
    ) {
        // The callback may be null and is handed over as is, so the manager decides whether and
        // when it runs.
        manager.showOperationPopup(viewTrack, jsonObject, fragmentManager, block)
    }

    override fun isPopupShowing(): Boolean {
        return manager.isPopupShowing()
    }

    override fun delayExpandFloatOperationStatus(duration: Long, index: Int) {
        return manager.delayExpandFloatOperationStatus(duration, index)
    }

    override fun requestOperationConfig(interval: Long) {
        manager.requestOperationConfig(interval)
    }

    override fun refresh() {
        manager.refresh()
    }

    override fun dispatchAction(action: TabAction) {
        manager.dispatchAction(action)
    }
}
