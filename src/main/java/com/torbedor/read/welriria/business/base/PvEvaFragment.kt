/*
 * Forms the common fragment base: once the view exists, a page view tracker is built for it and
 * routes events to onTrackEvent, and each resume clears the shown notification prompt when
 * notifications are enabled. The companion looks up a fragment factory through the router for
 * activities to install.
 */
package com.torbedor.read.welriria.business.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import app.ctx.NotifyProvider
import app.track.PageViewTrack
import app.track.Trackable
import app.track.ViewTrack
import app.permission.PermissionManager
import com.torbedor.read.welriria.router.api.PvRouter
import org.json.JSONObject

abstract class PvEvaFragment : Fragment(), Trackable {
    /**
     * Set in onViewCreated; reading it earlier through getViewTrack throws because it is lateinit.
     */
    private lateinit var mViewTrack: ViewTrack

    open fun getDisplayName(): String? {
        return null
    }

    override fun onResume() {
        super.onResume()
        // A missing permission manager counts as not enabled, so nothing is dismissed.
        val granted = PermissionManager.holder.get()?.isNotificationEnabled(requireContext()) == true
        if (granted) {
            NotifyProvider.obtain()?.dismissNotify()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setViewTrack(createViewTrack(view))
    }


    open fun getDisplayType(): String? {
        return null
    }

    fun setViewTrack(viewTrack: ViewTrack) {
        this.mViewTrack = viewTrack
    }

    fun getViewTrack(): ViewTrack {
        return this.mViewTrack
    }

    open fun createViewTrack(view: View): ViewTrack {
        return PageViewTrack(this, view) { trackable, event, params ->
            dispatchTrackEvent(this, trackable, event, params)
        }
    }

    private fun dispatchTrackEvent(
        fragment: PvEvaFragment, trackable: Trackable, event: String, params: JSONObject?
    ): Boolean {
        return fragment.onTrackEvent(trackable, event, params)
    }
    /**
     * 获取viewTrack，如果未初始化会抛出异常
     */
    open fun getViewTrackOptional(): ViewTrack? {
        return getViewTrack()
    }

    companion object FragmentFactoryProvider {
        fun getFragmentFactory(): FragmentFactory? {
            // The safe cast yields null when the path has no provider or the provider is not a
            // FragmentFactory, in which case activities keep the default factory.
            return PvRouter.getInstance().getProvider(
                "/main/factory/fragment"
            ) as? FragmentFactory
        }
    }
}
