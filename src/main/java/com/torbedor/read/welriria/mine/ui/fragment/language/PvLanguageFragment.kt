/*
 * Builds a language-settings screen entirely in code: a title bar that holds a switch button sits
 * above a RecyclerView of LanguageItem rows taken from PvAppLanguageViewModel. Tapping a row goes
 * through selectLanguage, which updates the view model and hands its refreshed list back to the
 * adapter. The view model's saveEnabled LiveData decides whether the switch is enabled. Tapping
 * the switch saves the choice through the view model and resets the feed provider if one exists.
 * Once the view exists, a repository request runs, and when it finishes the list is rebuilt.
 */
package com.torbedor.read.welriria.mine.ui.fragment.language

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.mine.ui.widget.PvCommonTitleBar
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import app.density.dpFloatToPx
import app.DimensionUtil
import app.service.FeedProviderLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.unlock.stat.LocalizedStrings
import operation.tab.OperationManager
import org.json.JSONObject
import app.language.picker.LanguageAdapter
import app.language.picker.LanguageItem
import app.theme.ColorRes
import app.theme.StringRes2
import theme.ThemeColorRes
import app.track.TrackInfo
import app.track.putIfAbsent
import app.track.trackWithFlags

@Route(path = "/main/mine_module/languageFragment")
@Module("mine_module")
@StabilityInferred(parameters = 0)
class PvLanguageFragment : PvFragmentBase(), TrackInfo {

    override fun getDisplayName(): String = "languageseting"

    /**
     * 语种切换开关
     */
    private var switchView: TextView? = null
    /**
     * Created in buildContentLayout, so it is null before onCreateView, and the companion helpers
     * reach it with safe calls.
     */
    private var adapter: LanguageAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * The view model is built on first access, which happens in buildContentLayout, and every
     * later getViewModel call returns that same instance.
     */
    private val viewModelLazy = lazy { createViewModel() }
    private fun getViewModel() = viewModelLazy.value

    /**
     * These helpers take the fragment as a parameter; being inside the class, they can read its
     * private members.
     */
    companion object {

        private fun goBack(fragment: PvLanguageFragment) {
            fragment.activity?.onBackPressed() // 返回上一页
        }

        /**
         * Runs through the debounced click listener. It resets the timer, saves with the host
         * activity and this page's view track, and then resets the feed provider, which is skipped
         * when the locator returns null.
         */
        private fun onSwitchClick(fragment: PvLanguageFragment, view: View) {
            OperationManager.resetTimer("切换语言")
            val viewModel = fragment.getViewModel()
            viewModel.saveLanguageSetting(fragment.requireActivity(), fragment.getViewTrack())
            FeedProviderLocator.getFeedProviderOrNull()?.reset()
        }

        private fun getViewModelOf(fragment: PvLanguageFragment) = fragment.getViewModel()

        private fun getAdapterOf(fragment: PvLanguageFragment) = fragment.adapter

        /**
         * The reset runs first so the adapter receives the rebuilt languageItems and not the list
         * from before the request.
         */
        private fun reloadData(pvLanguageFragment: PvLanguageFragment) {
            pvLanguageFragment.getViewModel().resetLanguageList()
            getAdapterOf(pvLanguageFragment)?.updateList(getViewModelOf(pvLanguageFragment).languageItems)
        }

        private fun forwardItemClick(fragment: PvLanguageFragment, item: LanguageItem) {
            fragment.selectLanguage(item)
        }

        /**
         * A null value leaves the switch untouched. True enables it at full opacity; false
         * disables it and dims it to 0.35, the same alpha it starts with in addHeader.
         */
        private fun updateSwitchState(fragment: PvLanguageFragment, value: Boolean?) {
            val enabled = value ?: return
            fragment.switchView?.isEnabled = enabled
            fragment.switchView?.alpha = if (enabled) 1f else 0.35f
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The status bar is made transparent, so the layout pads itself by the status bar height
        // in buildContentLayout.
        ImmersionBar.with(this)
            .fullScreen(false)
            .transparentStatusBar()
            .navigationBarColorInt(Color.BLACK)
            .navigationBarDarkIcon(false)
            .statusBarDarkFont(false)
            .init()
        return buildContentLayout()
    }

    override fun onResume() {
        super.onResume()
        val prop = JSONObject()
        // Each time the page resumes, an entry event is sent that carries the view model's
        // systemLanguageCode under default_language.
        prop.putIfAbsent("default_language", getViewModel().systemLanguageCode)
        trackWithFlags("enter_languageseting_page", prop)
    }

    private fun buildContentLayout(): View {
        val contentLL = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setBackgroundColor(resources.getColor(ColorRes.pageBackground, null))

            // 状态栏占位
            val statusBarHeight = DimensionUtil.getStatusBarHeight()
            setPadding(0, statusBarHeight, 0, 0)
            // The header is added before the list, so in this vertical layout it sits above the
            // rows.
            addHeader(this, context)
            // recycler view
            adapter = LanguageAdapter(
                getViewModel().languageItems
            ) { forwardItemClick(this@PvLanguageFragment, it) }
            // The list gets 16dp of horizontal padding and a vertical LinearLayoutManager.
            recyclerView = RecyclerView(context).apply {
                setPadding(
                    16f.dpFloatToPx().toInt(), 0, 16f.dpFloatToPx().toInt(), 0
                )
                layoutManager = LinearLayoutManager(context)
            }
            addView(
                recyclerView,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            recyclerView?.adapter = adapter
        }
        return contentLL
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed, and each value
        // goes to updateSwitchState.
        getViewModel().saveEnabled.observe(viewLifecycleOwner) {
            updateSwitchState(this, it)
        }
        // The request runs in the view's lifecycle scope and is cancelled with the view. Its
        // completion callback reloads the list from the view model.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            PvLanguageDisplayRepository().requestAndCache(
                afterRequestFinish = { reloadData(this@PvLanguageFragment) }
            )
        }
    }

    // 添加header
    private fun addHeader(rootView: LinearLayout, context: Context) {
        // 切换语言按钮
        switchView = TextView(context).apply {
            text = LocalizedStrings.getString2(StringRes2.switchLanguage)
            textSize = 14f
            setTextColor(resources.getColor(ThemeColorRes.buttonText))
            setDebounceClickListener { onSwitchClick(this@PvLanguageFragment, this) }
            // The switch starts dimmed until saveEnabled delivers true.
            alpha = 0.35f
            setPadding(
                5f.dpFloatToPx().toInt(),
                5f.dpFloatToPx().toInt(),
                0,
                5f.dpFloatToPx().toInt()
            )
        }
        // title
        val websiteSourceTitle = PvCommonTitleBar(context).apply {
            setPadding(
                16f.dpFloatToPx().toInt(),
                0f.dpFloatToPx().toInt(),
                16f.dpFloatToPx().toInt(),
                0f.dpFloatToPx().toInt()
            )
            setTitle(
                LocalizedStrings.getString2(StringRes2.languageSetting),
                resources.getColor(ColorRes.titleText, null),
                16f,
                1
            )
            setBackgroundColor(resources.getColor(ColorRes.pageBackground, null))
            setOnBackClickListener {
                goBack(this@PvLanguageFragment)
            }
            // switchView was assigned just above, before this title bar was built, so it is placed
            // into the bar here.
            switchView?.let { addChildView(it) }
        }
        // The title bar spans the full width at a fixed height of 50dp.
        rootView.addView(
            websiteSourceTitle, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 50f.dpFloatToPx().toInt()
            )
        )
    }

    /**
     * Scoped to this fragment, so the view model survives configuration changes and is shared by
     * every getViewModel call.
     */
    private fun createViewModel() =
        ViewModelProvider(this)[PvAppLanguageViewModel::class.java]

    override fun getDisplayType() = "语言设置页"

    /**
     * The view model records the selection first, then the adapter is given the list with that
     * change applied.
     */
    private fun selectLanguage(data: LanguageItem) {
        getViewModel().selectLanguage(data)
        adapter?.updateList(getViewModel().languageItems)
    }
}
