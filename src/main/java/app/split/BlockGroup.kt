/*
 * Groups child blocks under one BaseBlock, places their views in one container ViewGroup and
 * relays lifecycle calls to the children. The container comes from inflateContainer or
 * setContainerView, and otherwise from this block's own view when attachChildren runs. Children
 * added before creation wait for attachChildren; children added after creation are attached at
 * once.
 */
package app.split

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torbedor.read.welriria.view.BaseBlock
import java.util.Collections

/**
 * A group of blocks.
 */
open class BlockGroup : BaseBlock() {

    /**
     * The order of this list decides where insertBlockView places a child's view.
     */
    private val children = Collections.synchronizedList(mutableListOf<BaseBlock?>())

    /**
     * The ID of ViewGroup to hold all BaseBlock's views.
     */
    private var childViewId = -1

    /**
     * attachChildren replaces this with getView() only while it is still null.
     */
    private var splitContainer: ViewGroup? = null

    /**
     * Padding is applied only when all four values are non-negative, so a left padding of -1 skips
     * all four sides.
     */
    protected override fun applyPaddingAndBackground() {
        if (getPaddingLeft() >= 0 && getPaddingTop() >= 0 &&
            getPaddingRight() >= 0 && getPaddingBottom() >= 0 && splitContainer != null) {
            splitContainer?.setPadding(
                getPaddingLeft(),
                getPaddingTop(),
                getPaddingRight(),
                getPaddingBottom()
            )
        }
        if (getView() != null && getBackgroundColor() != 0) {
            getView()?.setBackgroundColor(getBackgroundColor())
        }
    }

    /**
     * Only created children get the saved state, and no base-class create dispatch runs here.
     */
    override fun dispatchCreate(savedInstanceState: Bundle?) {
        for (block in activeChildren) {
            block.dispatchCreate(savedInstanceState)
        }
    }

    override fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        for (block in activeChildren) {
            block.dispatchActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * When childViewId is -1 nothing is looked up and null is returned; otherwise group must be
     * non-null and must hold a ViewGroup with that ID.
     */
    override fun inflateContainer(inflater: LayoutInflater?, group: ViewGroup?): View? {
        if (childViewId != -1) {
            splitContainer = group!!.findViewById<View>(childViewId) as ViewGroup
            if (splitContainer == null) {
                throw RuntimeException("Split does not has this child:$childViewId")
            }
            return splitContainer
        }
        return null
    }

    /**
     * Children start before this block, and the same children-first order holds for resume, pause
     * and destroy.
     */
    override fun dispatchStart() {
        for (block in activeChildren) {
            block.dispatchStart()
        }
        super.dispatchStart()
    }

    override fun dispatchResume() {
        for (block in activeChildren) {
            block.dispatchResume()
        }
        super.dispatchResume()
    }

    override fun dispatchPause() {
        for (block in activeChildren) {
            block.dispatchPause()
        }
        super.dispatchPause()
    }

    /**
     * Stop and restart reverse the order: this block runs before its children.
     */
    override fun dispatchStop() {
        super.dispatchStop()
        for (block in activeChildren) {
            block.dispatchStop()
        }
    }

    override fun dispatchRestart() {
        super.dispatchRestart()
        for (block in activeChildren) {
            block.dispatchRestart()
        }
    }

    override fun dispatchDestroy() {
        for (block in activeChildren) {
            block.dispatchDestroy()
        }
        super.dispatchDestroy()
    }

    /**
     * Each child gets this group's parent, context, host, manager and inflater before it is
     * initialized or attached.
     */
    override fun attachChildren() {
        if (splitContainer == null) {
            splitContainer = getView() as ViewGroup?
        }
        val iterator = children.iterator()
        while (iterator.hasNext()) {
            val block = iterator.next()
            if (block == null) {
                iterator.remove()
            }
            block?.setParent(this)
            block?.setContext(getContext())
            block?.setHost(getHost())
            block?.setManager(getManager())
            block?.setInflater(getInflater())
            // Viewless children need no container, so they are initialized and kept.
            if (block != null && block.isViewless()) {
                block.initialize()
                continue
            }
            // A true result keeps the child; a false one drops it below, and getHost() must be
            // non-null here.
            if (block != null && block.attachView(
                    splitContainer,
                    getContext(), getManager(), getInflater(), getHost()!!
                )
            ) {
                continue
            }
            // blocks whose view could not be attached are dropped
            iterator.remove()
        }
    }

    /**
     * A null block is ignored; the group is returned so calls can be chained.
     */
    fun addBlock(block: BaseBlock?): BlockGroup {
        if (block == null) {
            return this
        }
        block.setParent(this)
        block.setContext(getContext())
        block.setHost(getHost())
        block.setManager(getManager())
        block.setInflater(getInflater())
        if (isCreated()) {
            children.add(block)
            block.initialize()
            // A child whose view cannot be attached is removed again, though it stays initialized.
            if (!block.isViewless() && !block.attachView(splitContainer, getContext(),
                    getManager(), getInflater(), getHost()!!)) {
                children.remove(block)
            }
        } else {
            children.add(block)
        }
        return this
    }

    /**
     * Puts the view right after the nearest earlier child whose view is already in splitContainer:
     * for children [A, B, C] with only A at index 0, C goes to index 1, and with none found it
     * goes to index 0.
     */
    fun insertBlockView(block: BaseBlock) {
        val view = block.getView()
        if (view == null) {
            return
        }
        var preBlock: BaseBlock? = null
        for (childBlock in children) {
            if (childBlock === block) {
                break
            }
            if (childBlock!!.getView() != null && childBlock.getView()!!.parent === splitContainer) {
                preBlock = childBlock
            }
        }
        if (preBlock != null) {
            val preIndex = splitContainer!!.indexOfChild(preBlock.getView())
            splitContainer!!.addView(view, preIndex + 1)
        } else {
            splitContainer!!.addView(view, 0)
        }
    }

    /**
     * Builds a new list on each read, so a child added while the lifecycle loops run is not
     * reached until the next dispatch.
     */
    val activeChildren: List<BaseBlock>
        get() {
            val childBlocks = mutableListOf<BaseBlock>()
            for (block in children) {
                if (block!!.isCreated()) {
                    childBlocks.add(block)
                }
            }
            return childBlocks
        }

    /**
     * Set before attachChildren runs so this container is used instead of getView().
     */
    protected fun setContainerView(container: ViewGroup?) {
        splitContainer = container
    }
}
