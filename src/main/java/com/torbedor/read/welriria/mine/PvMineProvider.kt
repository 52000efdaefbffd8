/*
 * Implements the mine module's provider by delegating every MineProvider call to the nested object
 * mine, while the companion object owns the "plugin_mine_config" preferences that both sides read
 * and write. VIP state lives in two places: cachedStatus, which updateVipStatus fills and
 * isVipUser reads, and vipFlow, which starts from the persisted VIP keys and is replaced by
 * setVipInfo, which also writes those keys back. Before storing a new status, updateVipStatus
 * posts whether it changed on the "key_vip_status_changed" event channel. Other methods open the
 * login or feedback screens, page through the account's history and save per-account activity ids.
 */
package com.torbedor.read.welriria.mine

import android.content.Intent
import android.content.SharedPreferences
import android.content.SharedPreferences.Editor
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.AppLaunchInfo
import app.account.VipInfo
import app.cache.MmkvStore
import account.MineProvider
import app.storage.RoomDbProvider
import app.user.session.PvRemote
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.app.vod.scene.data.model.PvVideoModel
import com.torbedor.read.welriria.mine.ui.activity.PvFeedBackActivity
import com.torbedor.read.welriria.mine.ui.activity.login.PvLoginActivity
import com.torbedor.read.welriria.mine.ui.fragment.language.PvLanguageDisplayRepository
import com.torbedor.read.welriria.mine.ui.fragment.mine.PvMineRepository
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import kotlinx.coroutines.flow.MutableStateFlow
import player.control.EventBus
import videohistory.toExternalModel
import dialog.MineDialogs
import dialog.MineDialogsImpl

@Module("mine_module")
@Route(path = "/main/mine_module/PvMineProvider")
class PvMineProvider : MmkvStore(), MineProvider by mine {

    interface MineService

    /**
     * All provider state sits in this single object, so cachedStatus and vipFlow are shared by
     * every PvMineProvider instance.
     */
    object mine : MineProvider {

        private val TAG = "PvMineProvider"

        /**
         * Built on first use, so no dialog implementation exists until showBindingErrorDialog
         * runs.
         */
        private val dialogs: MineDialogs by lazy {
            createDialogs()
        }

        private fun createDialogs(): MineDialogs {
            return MineDialogsImpl()
        }

        /**
         * Reports a change only when both snapshots exist and their vipStatus differs; for
         * example, an old value of null with a current status of 1 gives false, so the first
         * status seen never counts as a change.
         */
        private fun vipStatusChanged(old: PvRemote?, current: PvRemote?): Boolean {
            val oldStatus = old?.vipStatus
            val newStatus = current?.vipStatus
            PvLOG.logDebug("VIP_Status", "vipStatusChanged: old: $oldStatus new: $newStatus")
            return (old != null && current != null && oldStatus != newStatus)
        }

        /**
         * Seeded from the keys that putVipInfo writes, so collectors see the last saved VIP info
         * before any refresh; missing keys read as 0.
         */
        private val vipFlow: MutableStateFlow<VipInfo> = MutableStateFlow(
            VipInfo(
                PvMineProvider.getLongPref("vip_expire_time"),
                PvMineProvider.getIntPref("vip_status"),
                PvMineProvider.getLongPref("vip_update_remote_time_millis"),
                PvMineProvider.getLongPref("vip_update_clock"),
                PvMineProvider.getLongPref("vip_update_time_millis")
            )
        )

        /**
         * Last known remote status; it is null until updateVipStatus obtains one and is reset to
         * null when a repository fetch fails.
         */
        private var cachedStatus: PvRemote? = null

        override fun refreshMineData() {
            val context = AppLaunchInfo.application
            val intent = Intent(AppLaunchInfo.application, PvFeedBackActivity::class.java)
            // The application context is not an Activity, so Android requires
            // FLAG_ACTIVITY_NEW_TASK to start the screen from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        override fun setLoginSources(loginSources: String) {
            PvLOG.logInfo(TAG, "jumpToLogin -> loginSources $loginSources")

            val context = AppLaunchInfo.application
            val intent = Intent(AppLaunchInfo.application, PvLoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val bundle = Bundle()
            // The login source reaches PvLoginActivity as the "position" extra.
            bundle.putString("position", loginSources)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        override suspend fun updateVipStatus(any: Any?) {

            // A PvRemote argument is taken as the new status directly and skips the repository
            // fetch.
            if (any is PvRemote) {
                val liveData = EventBus.getInstance().with("key_vip_status_changed")
                // Read before overwriting, so the change check compares the previous snapshot with
                // the new one.
                val oldStatus = cachedStatus

                liveData.postValue(vipStatusChanged(oldStatus, any))
                cachedStatus = any
                setVipInfo(any.toEntity())
                return
            }

            val oldStatus = cachedStatus
            cachedStatus =
                runCatching { PvMineRepository().getMineAssetInfo().getBodyOrNull() }.getOrNull()
            //通知一下变化了
            val liveData = EventBus.getInstance().with("key_vip_status_changed")

            liveData.postValue(vipStatusChanged(oldStatus, cachedStatus))

            // Persist and publish only when a status was obtained; on failure, vipFlow keeps its
            // previous value.
            cachedStatus?.let {
                PvLOG.logDebug(TAG, it.toString())
                setVipInfo(it.toEntity())
            }
        }

        override fun getVipInfoFlow(): MutableStateFlow<VipInfo> = vipFlow

        override fun isVipUser(): Boolean {
            // A missing status counts as 0, so only a cached vipStatus of exactly 1 makes the user
            // VIP.
            val status = cachedStatus?.vipStatus ?: 0
            return status == 1
        }

        override suspend fun getMineDataPage(offset: Int, limit: Int): List<PvVideoModel> =
            RoomDbProvider.getDatabase().getCollectionDao()
                .queryHistory(requireAccount().name, offset, limit).takeIf { it.isNotEmpty() }?.mapNotNull {
                    it.toExternalModel()
                }.orEmpty()


        override fun showBindingErrorDialog(
            fragmentManager: FragmentManager,
            onOkClick: (() -> Unit)?,
            onDismiss: (() -> Unit)?
        ) {
            dialogs.showBindingErrorDialog(fragmentManager, onOkClick, onDismiss)
        }

        override fun setVipInfo(vipInfo: VipInfo) {
            PvLOG.logDebug("mine", "updateVipInfoFlow " + vipFlow.value + " -> " + vipInfo)
            // The flow is set first, and the same info is then written to preferences so the next
            // start seeds vipFlow with it.
            vipFlow.value = vipInfo
            edit {
                putVipInfo(vipInfo)
            }
        }

        override fun onBackPressed(): Boolean {
            PvMineProvider.getService()
            // Always returns false.
            return false
        }

        override fun joinActivity(actId: String) {
            PvLOG.logDebug("mine", "保存h5活动页面的活动id $actId")
            // Stored under a key suffixed with the account name, which getActionId reads back, so
            // each account keeps its own id.
            edit { putActionId(actId) }
        }

        override suspend fun refreshVipStatus() {
            PvLanguageDisplayRepository().requestAndCache()
        }

        override fun getPageSource(): String {
            // Returns the value saved by saveLoginType, or an empty string when the preference
            // yields null.
            return PvMineProvider.getStringPref("mine_login_type") ?: ""
        }


        private fun Editor.putActionId(actionId: String) {
            putString("mine_action_id_" + requireAccount().name, actionId)
        }

        private fun Editor.putVipInfo(vipInfo: VipInfo) {
            putLong("vip_expire_time", vipInfo.expireTime)
            putInt("vip_status", vipInfo.vipStatus)
            //仅在有远端更新时间时保存时间信息
            if (vipInfo.updateRemoteTimeMillis > 0) {
                putLong("vip_update_clock", vipInfo.updateClock)
                putLong("vip_update_time_millis", vipInfo.updateTimeMillis)
                putLong(
                    "vip_update_remote_time_millis",
                    vipInfo.updateRemoteTimeMillis
                )
            }
        }

    }

    companion object {

        /**
         * Opened once with the companion; the read helpers below use it, while edit writes through
         * a separate editor on the same "plugin_mine_config" store.
         */
        private val prefs: SharedPreferences =
            MmkvStore.openPreferences("plugin_mine_config")

        private val mineService: MineService?
            get() = null

        /**
         * Opens an editor, runs the caller's puts on it, then hands it to applyEditor; the block
         * must run before that call or its changes would not be included.
         */
        private fun edit(block: Editor.() -> Unit) {
            val editor = MmkvStore.openEditor("plugin_mine_config")
            editor.block()
            MmkvStore.applyEditor(editor)
        }

        fun getService(): MineService? = mineService

        /**
         * Missing keys read as 0, which is also the default that vipFlow is seeded with.
         */
        fun getIntPref(key: String): Int {
            return prefs.getInt(key, 0)
        }

        fun getLongPref(key: String): Long {
            return prefs.getLong(key, 0L)
        }

        fun getStringPref(key: String): String? {
            return prefs.getString(key, "")
        }

        fun getActionId(): String? {
            return getStringPref("mine_action_id_" + requireAccount().name)
        }

        fun saveLoginType(loginType: String) {
            edit { putLoginType(loginType) }
        }


        private fun Editor.putLoginType(loginType: String) {
            putString("mine_login_type", loginType)
        }
    }
}
