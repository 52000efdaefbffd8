/*
 * Shows a dialog that lists series in a three-column grid that never scrolls, sends the tapped
 * series to the player, and reports pop-up, exposure and click events through a view track. The
 * companion's show stores the view track and cancel callback in static fields, then creates the
 * fragment with the task bean in its arguments. onCreateView inflates the layout and runs setup in
 * a fixed order, since later steps use the views and adapter made earlier. onDismiss forwards to
 * the listener and resets the static fields.
 */
package com.torbedor.read.welriria.operation.impl.dialog

import app.ixdatra.series.SeriesListAdapter
import android.content.DialogInterface
import android.graphics.LinearGradient
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.AppLaunchInfo
import app.request.LordeRexOption
import app.resources.ids.ResIdsPrimary
import app.resources.ids.ResIdsStyle
import app.resources.ids.ResIdsView
import app.service.PlayerProvider
import app.track.Trackable
import app.track.ViewTrack
import app.track.ViewTrackBase
import app.track.viewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.components.BaseDialogFragment
import com.torbedor.read.welriria.business.base.fix.PvSafeGridLayoutManager
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.operation.api.bean.PvOperationIxdaTraInfo
import com.torbedor.read.welriria.operation.api.bean.PvOperationTaskBean
import org.json.JSONObject

class PvSeriesGridDialog : BaseDialogFragment() {

    private lateinit var viewRoot: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var closeView: View
    private lateinit var titleView: TextView
    private var dismissListener: DialogInterface.OnDismissListener? = null
    private var adapter: SeriesListAdapter? = null
    /**
     * Built on first access and kept for the dialog's lifetime; holds null if the font asset
     * cannot be loaded.
     */
    private val typefaceLazy = lazy { createTypeface() }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        dismissListener = listener
    }

    private val typeface: Typeface?
        get() = typefaceLazy.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = AppLaunchInfo.getApplication()
        val themeInflater = LayoutInflater.from(context)
        // Inflated from the application context with no parent, so the root gets no layout params
        // from the container.
        viewRoot = themeInflater.inflate(ResIdsStyle.seriesGridDialog, null, false)

        // initViews must run first because the later steps read the lateinit views and the adapter
        // it sets.
        initViews()
        bindExposureTracking()
        bindData()
        bindCloseClick()

        return viewRoot
    }

    private fun initViews() {
        recyclerView = viewRoot.findViewById<RecyclerView>(ResIdsView.recyclerView)!!
        closeView = viewRoot.findViewById<View>(ResIdsView.closeView)!!
        titleView = viewRoot.findViewById<TextView>(ResIdsView.titleView)!!

        typeface?.let { titleView.typeface = it }

        // 关闭按钮
        (closeView as? ImageView)?.setColorFilter(0x8CFFFFFF.toInt(), PorterDuff.Mode.SRC_IN)

        // 标题渐变色
        val colors = intArrayOf(
            AppLaunchInfo.getApplication().getColor(ResIdsPrimary.dimenLarge),
            AppLaunchInfo.getApplication().getColor(ResIdsPrimary.dimenSmall),
        )
        // The gradient is vertical and spans one line height; with CLAMP, any title lines below
        // the first keep the second colour.
        val shader = LinearGradient(0f, 0f, 0f, titleView.lineHeight.toFloat(), colors, null, Shader.TileMode.CLAMP)
        titleView.paint.shader = shader

        // Uses three columns, and both scroll directions are switched off, so the grid never
        // scrolls on its own.
        recyclerView.layoutManager = object : PvSafeGridLayoutManager(requireContext(), 3) {
            override fun canScrollHorizontally() = false
            override fun canScrollVertically() = false
        }

        adapter = SeriesListAdapter(
            onItemClick = { item, _ -> onSeriesClicked(item) },
            onItemExpose = { item, position -> onSeriesExpose(item, position) }
        )
        recyclerView.adapter = adapter
    }

    /**
     * Content "1" marks a series tap, while the close button sends "0". If no player is available
     * the options are skipped, but the dialog still closes.
     */
    private fun onSeriesClicked(item: PvOperationIxdaTraInfo) {
        trackEvent("click_window", JSONObject().apply {
            putIfAbsent("content", "1")
            putIfAbsent("duanju_id", item.playId)
            putIfAbsent("duanju_name", item.playName)
        })
        PlayerProvider.getPlayer()?.setOptions(
            LordeRexOption(
                lordeRexId = item.playId,
                playSource = "nature_pop"
            )
        )
        dismiss()
    }

    /**
     * Fires for each item the adapter reports as exposed, so a series repeated in the grid can be
     * reported more than once.
     */
    private fun onSeriesExpose(item: PvOperationIxdaTraInfo, position: Int) {
        trackEvent("get_window_content", JSONObject().apply {
            putIfAbsent("duanju_id", item.playId)
            putIfAbsent("duanju_name", item.playName)
        })
    }

    private fun bindExposureTracking() {
        // The new tracker is not stored here; it is linked under the shared track set by show,
        // which is null after any earlier dismiss.
        ViewTrackBase(viewRoot, ::onExposureFilter).also {
            it.setParent(sharedViewTrack)
        }
    }

    /**
     * Adds the window name to each event's params unless a window_name is already present. Null
     * params are left as they are.
     */
    private fun onExposureFilter(view: Trackable, eventName: String, params: JSONObject?): Boolean {
        params?.putIfAbsent("window_name", "自然量开剧推荐弹窗")
        return false
    }

    private fun bindData() {
        // On API 33 and later the typed getParcelable overload is used; older versions fall back
        // to the deprecated one.
        val data = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                arguments?.getParcelable("key_param_data", PvOperationTaskBean::class.java)
            else ->
                @Suppress("DEPRECATION") arguments?.getParcelable<PvOperationTaskBean>("key_param_data")
        }

        val seriesList = data?.ixdaTraList ?: emptyList()
        // Repeats the whole list six times, so [A, B] becomes 12 items whose three-column rows
        // read A B A, B A B, and so on; an empty list stays empty.
        val displayData = List(6) { seriesList }.flatten()
        adapter?.updateSeries(displayData)

        // If the bean is missing, the title is set to null.
        titleView.text = data?.taskName
        trackEvent("pop_window", JSONObject())
    }

    private fun bindCloseClick() {
        closeView.setDebounceClickListener {
            trackEvent("click_window", JSONObject().apply {
                putIfAbsent("content", "0")
            })
            // The callback runs before dismiss because onDismiss replaces cancelCallback with an
            // empty lambda.
            cancelCallback.invoke()
            dismiss()
        }
    }

    private fun trackEvent(eventName: String, params: JSONObject) {
        // If viewRoot has no view track attached, nothing is sent.
        viewRoot.viewTrack?.trackWithFlags(eventName, params)
    }

    private fun createTypeface(): Typeface? {
        // Any failure, including a missing asset, yields null, and initViews then keeps the
        // default typeface.
        return runCatching {
            AppLaunchInfo.getApplication()?.assets?.let { Typeface.createFromAsset(it, "fonts/MiSansLatin-Bold.otf") }
        }.getOrNull()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
        // Clears the static references so they do not outlive this dialog.
        sharedViewTrack = null
        cancelCallback = {}
    }

    override fun onStart() {
        super.onStart()
        // Dims the content behind the dialog to 0.85 each time the fragment starts, provided the
        // dialog and its window exist.
        dialog?.window?.setDimAmount(0.85f)
    }

    companion object {
        /**
         * These statics are shared by all instances, so a second show overwrites the values the
         * first one stored.
         */
        private var sharedViewTrack: ViewTrack? = null
        private var cancelCallback: () -> Unit = {}

        fun setViewTrack(viewTrack: ViewTrack?) { sharedViewTrack = viewTrack }

        fun show(
            fragmentManager: FragmentManager,
            viewTrack: ViewTrack?,
            data: PvOperationTaskBean,
            dismissListener: DialogInterface.OnDismissListener,
            cancel: () -> Unit,
        ): PvSeriesGridDialog? {
            // Any exception while building or showing is logged and turns into a null result. The
            // statics are assigned before show, so they stay set even if showing fails.
            return runCatching {
                setViewTrack(viewTrack)
                PvSeriesGridDialog().also { dlg ->
                    dlg.arguments = Bundle().apply {
                        putParcelable("key_param_data", data)
                    }
                    dlg.setOnDismissListener(dismissListener)
                    cancelCallback = cancel
                    dlg.show(fragmentManager, "PvSeriesGridDialog")
                }
            }.onFailure { e ->
                PvLOG.logErrorWithThrowable("PvSeriesGridDialog", "显示宫格弹窗失败", e)
            }.getOrNull()
        }
    }
}
