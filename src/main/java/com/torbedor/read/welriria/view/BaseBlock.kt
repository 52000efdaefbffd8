package com.torbedor.read.welriria.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.split.BlockGroup

/**
 * One part of a page: it makes its own view (createView / onCreateView), gets the page's lifecycle
 * through dispatch*, and talks to the other blocks of its tree only through the tree's shared data
 * (the manager): values put under a key or under their class, and observers of those keys.
 */
open class BaseBlock {

    @JvmField
    var context: Context? = null

    private var parent: BaseBlock? = null
    private var host: BaseBlock? = null
    private var manager: ImageLoadListener? = null
    private var inflater: LayoutInflater? = null
    private var view: View? = null
    private var created = false

    /** The shared data of this block's tree. */
    val listener: ImageLoadListener?
        get() = manager

    fun setParent(parent: BaseBlock?) {
        this.parent = parent
    }

    fun getContext(): Context? = context

    fun setContext(context: Context?) {
        this.context = context
    }

    fun attachContext(context: Context?) = setContext(context)

    fun bindContext(context: Context?) = setContext(context)

    fun getHost(): BaseBlock? = host

    fun setHost(host: BaseBlock?) {
        this.host = host
    }

    fun getManager(): ImageLoadListener? = manager

    fun setManager(manager: ImageLoadListener?) {
        this.manager = manager
    }

    fun setListener(listener: ImageLoadListener?) = setManager(listener)

    fun getInflater(): LayoutInflater? = inflater

    fun setInflater(inflater: LayoutInflater?) {
        this.inflater = inflater
    }

    fun getView(): View? = view

    fun requireView(): View = view ?: throw IllegalStateException("$this has no view")

    fun setRootView(rootView: ViewGroup?) {
        view = rootView
    }

    /** A root without a view of its own takes the container as its view. */
    fun setSplitContainer(container: ViewGroup?) {
        if (view == null) view = container
    }

    fun isCreated(): Boolean = created

    open fun isViewless(): Boolean = false

    fun initialize() {
        created = true
    }

    fun blockTag(): String = javaClass.name

    open fun createView(inflater: LayoutInflater?, parent: ViewGroup?): View? = onCreateView(inflater, parent)

    open fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View? = null

    open fun inflateContainer(inflater: LayoutInflater?, group: ViewGroup?): View? = null

    open fun onViewCreated() {}

    open fun onBindView() {}

    open fun onResume() {}

    open fun shouldUseOverlay(): Boolean = false

    open fun getPaddingLeft(): Int = -1

    open fun getPaddingTop(): Int = -1

    open fun getPaddingRight(): Int = -1

    open fun getPaddingBottom(): Int = -1

    open fun getBackgroundColor(): Int = 0

    protected open fun applyPaddingAndBackground() {}

    /** Attaches the children once this block's view stands; only groups have children. */
    open fun attachChildren() {}

    /** Sets the root block of a tree up: its view is the root view given before, or its own. */
    fun initViewTree(
        container: ViewGroup?,
        context: Context?,
        manager: ImageLoadListener?,
        inflater: LayoutInflater?,
        host: BaseBlock?
    ) {
        setContext(context)
        setManager(manager)
        setInflater(inflater)
        setHost(host)
        initialize()
        if (view == null) view = createView(inflater, container)
        onViewReady()
    }

    /**
     * Creates this block's view if needed and adds it to container (after the views of the
     * siblings before it). A block without a view counts as attached.
     */
    fun attachView(
        container: ViewGroup?,
        context: Context?,
        manager: ImageLoadListener?,
        inflater: LayoutInflater?,
        host: BaseBlock
    ): Boolean {
        setContext(context)
        setManager(manager)
        setInflater(inflater)
        setHost(host)
        if (!created) initialize()
        if (view == null) {
            val newView = createView(inflater, container) ?: return true
            if (newView.parent == null && container == null) return false
            view = newView
            if (newView.parent == null) {
                if (container == null) return false
                val group = parent as? BlockGroup
                if (group != null) group.insertBlockView(this) else container.addView(newView)
            }
            onViewReady()
        }
        return true
    }

    private fun onViewReady() {
        inflateContainer(inflater, view as? ViewGroup)
        onViewCreated()
        onBindView()
        attachChildren()
        applyPaddingAndBackground()
    }

    open fun dispatchCreate(savedInstanceState: Bundle?) {}

    open fun dispatchCreate(): Boolean {
        initialize()
        return true
    }

    open fun dispatchActivityCreated(savedInstanceState: Bundle?) {}

    open fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    open fun dispatchStart() {}

    open fun dispatchResume() {
        onResume()
    }

    open fun dispatchPause() {}

    open fun dispatchStop() {}

    open fun dispatchRestart() {}

    open fun dispatchDestroyView() {}

    open fun dispatchDestroy() {}

    // Shared data: the same store under several names that the blocks use.

    fun putData(key: String, value: Any?) {
        manager?.put(key, value)
    }

    fun putState(key: String, value: Any?) = putData(key, value)

    fun postEvent(key: String, value: Any?) = putData(key, value)

    fun reportEvent(key: String, value: Any?) = putData(key, value)

    fun registerControl(key: String, value: Any?) = putData(key, value)

    /** Puts value under its class, where getData(Class) and observeData(Class) find it. */
    fun inject(value: Any?) {
        value?.let { putData(it.javaClass.name, it) }
    }

    fun register(value: Any?) = inject(value)

    fun getData(key: String, defaultValue: Any?): Any? = manager?.get(key) ?: defaultValue

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(key: String, type: Class<T>): T? = manager?.get(key) as T?

    fun <T> getData(type: Class<T>): T? = getValue(type.name, type)

    fun <T> findBlock(type: Class<T>): T? = getData(type)

    fun <T> getBlock(type: Class<T>): T? = getData(type)

    fun <T> observe(key: String, type: Class<T>): ImageLoadListener.Channel<T> =
        (manager ?: ImageLoadListener().also { manager = it }).channel(key)

    fun <T> liveEvent(key: String, type: Class<T>) = observe(key, type)

    fun <T> liveData(key: String, type: Class<T>) = observe(key, type)

    fun <T> eventChannel(key: String, type: Class<T>) = observe(key, type)

    fun <T> observeData(type: Class<T>) = observe(type.name, type)

    fun <T> liveBlock(type: Class<T>) = observeData(type)

    fun <T> liveData(type: Class<T>) = observeData(type)
}
