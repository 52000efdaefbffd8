/*
 * Ties a BlockGroup view tree to a host's fragment lifecycle by placing a headless
 * PvLifecycleFragment, tagged "lifecycle", in the host's fragment manager and registering this
 * binder with it. That fragment's callbacks reach the dispatch overrides below, which call super
 * first and then record the latest PvState for getState. init builds the view tree and then
 * registers. getOrCreateView reuses an existing view instead, detaching it from its old parent and
 * registering again. Activity results are also handed on to the wrapped Fragment, if there is one.
 */
package com.torbedor.read.welriria.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.split.BlockGroup
import app.split.ValueConsumer
import app.split.ValueProducer
import trace.TraceHelper

class PvLifecycleBinder : BlockGroup {
    private var lifecycleFragment: PvLifecycleFragment? = null
    private var hostActivity: FragmentActivity? = null
    private var state: PvLifecycleFragment.PvState = PvLifecycleFragment.PvState.Idle
    private var fragment: Fragment? = null

    /**
     * The activity intent is passed on only when the fragment already has an activity. The
     * arguments are always passed, even when null, so the listener sees the same inputs as the
     * fragment.
     */
    constructor(fragment: Fragment) : super() {
        this.fragment = fragment
        attachContext(fragment.context)
        setListener(ImageLoadListener())
        if (this.fragment?.activity != null) {
            listener?.setIntent(this.fragment?.activity?.intent)
        }
        listener?.setArguments(this.fragment?.arguments)
    }

    /**
     * With no fragment, no intent or arguments reach the listener, and findFragmentManager can
     * only use hostActivity.
     */
    constructor(context: Context) : super() {
        attachContext(context)
        setListener(ImageLoadListener())
    }

    private fun setHostTag(view: View?) {
        // Tagging the view with its binder lets code that holds only the view get back to the
        // binder.
        view?.tag = this
    }

    fun supplyAndConsume(
        supplier: ValueProducer<View?>,
        consumer: ValueConsumer<View?>
    ) {
        consumer.accept(supplier.call())
    }

    override fun dispatchActivityCreated(savedInstanceState: Bundle?) {
        super.dispatchActivityCreated(savedInstanceState)
    }

    override fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.dispatchActivityResult(requestCode, resultCode, data)
        // The result goes to the block tree first and then to the wrapped fragment. With the
        // Context constructor, fragment is null and this step does nothing.
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    @CallSuper
    override fun dispatchCreate(): Boolean {
        // state changes only after super returns, so while super is dispatching, getState still
        // reports the previous state.
        val result = super.dispatchCreate()
        state = PvLifecycleFragment.PvState.Create
        return result
    }

    @CallSuper
    override fun dispatchDestroy() {
        super.dispatchDestroy()
        state = PvLifecycleFragment.PvState.Destroy
    }

    @CallSuper
    override fun dispatchPause() {
        super.dispatchPause()
        state = PvLifecycleFragment.PvState.Pause
    }

    @CallSuper
    override fun dispatchResume() {
        super.dispatchResume()
        state = PvLifecycleFragment.PvState.Resume
    }

    @CallSuper
    override fun dispatchStart() {
        super.dispatchStart()
        state = PvLifecycleFragment.PvState.Start
    }

    @CallSuper
    override fun dispatchStop() {
        super.dispatchStop()
        state = PvLifecycleFragment.PvState.Stop
    }


    override fun shouldUseOverlay(): Boolean {
        return false
    }

    fun getOrCreateView(view: ViewGroup?): View? {
        // Reuse path: the built view is removed from its current parent first, because
        // ViewGroup.addView throws if the child already has a parent.
        if (getView() != null) {
            val v = getView()
            val vp = v!!.parent
            if (vp != null) {
                val parent = vp as ViewGroup
                parent.removeView(v)
            }
            // Repeating registration is harmless because the lookup by tag finds the existing
            // fragment and addManager stores binders in a set.
            attachLifecycleFragment()
            return getView()
        }
        // The same group serves as both root view and split container.
        init(view, view)
        return getView()
    }

    fun attachLifecycleFragment() {
        val manager = findFragmentManager()
        if (manager != null) {
            // Looking up by tag first lets every binder under one manager share a single lifecycle
            // fragment.
            lifecycleFragment = manager.findFragmentByTag("lifecycle") as PvLifecycleFragment?
            if (lifecycleFragment == null) {
                lifecycleFragment = PvLifecycleFragment()

                val transaction = manager.beginTransaction()
                // The commit runs synchronously, so the fragment is added before addManager and a
                // later lookup by tag finds it. It also does not throw after the host's state has
                // been saved.
                transaction.add(lifecycleFragment!!, "lifecycle").commitNowAllowingStateLoss()

            }
            lifecycleFragment?.addManager(this)
        }
    }

    fun getFragment(): Fragment? {
        return fragment
    }

    fun findFragmentManager(): FragmentManager? {
        if (fragment != null) {
            try {
                // childFragmentManager throws when the fragment is not attached to a host, so the
                // catch falls back to its fragmentManager.
                return fragment!!.childFragmentManager
            } catch (e: Exception) {
                return fragment!!.fragmentManager
            }
        } else if (hostActivity != null) {
            return hostActivity!!.supportFragmentManager
        }
        return null
    }

    fun getState(): PvLifecycleFragment.PvState {
        return state
    }

    fun init(rootView: ViewGroup?, container: ViewGroup?) {
        TraceHelper.beginSection(this, "initBlock")

        setRootView(rootView)
        setSplitContainer(container)
        setHostTag(getView())
        initViewTree(null, context, listener, LayoutInflater.from(context), this)
        // Registration happens after initViewTree, so lifecycle dispatch reaches a fully built
        // tree.
        attachLifecycleFragment()
        TraceHelper.endSection()
    }

    companion object
}
