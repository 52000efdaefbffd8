/*
 * Runs show, hide and remove animations for ad elements and phases on the views they resolve to.
 * Each public call launches a coroutine on the launch dispatcher and returns at once. That
 * coroutine finds the view on the view dispatcher and hands it to a View helper, which registers,
 * plays or drops an entry in the map keyed by view id. Hide and show calls only animate if an
 * earlier start registered an entry for the same view id; otherwise they just run the given
 * actions.
 */
package io.bidmachine.rendering.internal.animation

import ad.overlay.AdPhase
import ad.overlay.ProgressListener
import animator.AnimationFactory
import animator.BaseWebViewClient
import animator.ImageLoadListener
import android.view.View
import io.bidmachine.rendering.internal.CrashMonitorHolder
import io.bidmachine.rendering.model.AnimationEventType
import io.bidmachine.util.awaitLayout
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Uses two dispatchers from coroutineDispatchers: launchDispatcher for the work of each callback,
 * and viewDispatcher for every access to a view.
 */
internal class AnimationController(
    private val coroutineScope: CoroutineScope,
    private val coroutineDispatchers: CrashMonitorHolder
) : ImageLoadListener {

    // Animations keyed by the id of the view they are attached to.
    private val animations = ConcurrentHashMap<Int, BaseWebViewClient>()

    /**
     * A null result makes every caller return from its coroutine without touching the map or
     * running any actions.
     */
    private suspend fun ProgressListener.resolveElementView(): View? = withContext(coroutineDispatchers.viewDispatcher()) {
        findView()
    }

    private suspend fun AdPhase.resolvePhaseView(): View? = withContext(coroutineDispatchers.viewDispatcher()) {
        findView()
    }

    /**
     * Suspends the calling coroutine on the view dispatcher until awaitLayout returns.
     */
    private suspend fun View.awaitViewLayout() = withContext(coroutineDispatchers.viewDispatcher()) {
        awaitLayout()
    }

    /**
     * Returns false when no entry exists for the id, for example before any start or after
     * removeAnimation or clearAnimations.
     */
    override fun isRunning(viewId: Int): Boolean = animations[viewId]?.isRunning()
        ?: false

    override fun showElement(
        adElement: ProgressListener,
        eventType: AnimationEventType,
        visible: Boolean,
        startAction: Runnable?,
        endAction: Runnable?
    ) {
        // The visible flag is passed on as useStyleFrom, and layout waiting follows the element's
        // shouldAwaitLayout.
        coroutineScope.launch(coroutineDispatchers.launchDispatcher()) {
            val view = adElement.resolveElementView()
                ?: return@launch
            view.completeAnimation(eventType, visible, adElement.shouldAwaitLayout(), startAction, endAction)
        }
    }

    override fun showPhase(adPhase: AdPhase, eventType: AnimationEventType) {
        coroutineScope.launch(coroutineDispatchers.launchDispatcher()) {
            val view = adPhase.resolvePhaseView()
                ?: return@launch
            // The phase animation is built only from the phase's config; unlike element
            // animations, it takes no visibility flag.
            val animation = AnimationFactory.createPhaseAnimation(adPhase.animationConfig())
            // Phases always wait for layout before the animation is prepared.
            view.startAnimation(animation, eventType, true)
        }
    }

    override fun hideElement(
        adElement: ProgressListener,
        eventType: AnimationEventType,
        visible: Boolean,
        startAction: Runnable?,
        endAction: Runnable?
    ) {
        coroutineScope.launch(coroutineDispatchers.launchDispatcher()) {
            val view = adElement.resolveElementView()
                ?: return@launch
            view.endAnimation(eventType, visible, adElement.shouldAwaitLayout(), startAction, endAction)
        }
    }

    override fun animateElement(
        adElement: ProgressListener,
        visible: Boolean,
        eventType: AnimationEventType
    ) {
        coroutineScope.launch(coroutineDispatchers.launchDispatcher()) {
            val view = adElement.resolveElementView()
                ?: return@launch
            // Each call builds a new animation, which replaces and cancels any animation already
            // registered for this view id.
            val animation = AnimationFactory.createElementAnimation(adElement.animationConfig(), visible)
            view.startAnimation(animation, eventType, adElement.shouldAwaitLayout())
        }
    }

    override fun removeElement(adElement: ProgressListener) {
        coroutineScope.launch(coroutineDispatchers.launchDispatcher()) {
            val view = adElement.resolveElementView()
                ?: return@launch
            // Cancels and forgets the view's animation, so later hide or show calls for it fall
            // back to running the actions directly.
            view.removeAnimation()
        }
    }

    override fun removePhase(adPhase: AdPhase) {
        coroutineScope.launch(coroutineDispatchers.launchDispatcher()) {
            val view = adPhase.resolvePhaseView()
                ?: return@launch
            view.removeAnimation()
        }
    }

    override fun hidePhase(
        adPhase: AdPhase,
        eventType: AnimationEventType,
        visible: Boolean,
        startAction: Runnable?,
        endAction: Runnable?
    ) {
        coroutineScope.launch(coroutineDispatchers.launchDispatcher()) {
            val view = adPhase.resolvePhaseView()
                ?: return@launch
            // Like showPhase, hiding a phase always waits for layout, whatever the caller wants.
            view.endAnimation(eventType, visible, true, startAction, endAction)
        }
    }

    suspend fun View.startAnimation(
        animation: BaseWebViewClient,
        eventType: AnimationEventType,
        waitForLayout: Boolean
    ) {
        // Registered before the layout wait so isRunning, endAnimation and removeAnimation can see
        // it while layout is pending. A second start on the same view id replaces the entry and
        // cancels the previous animation.
        animations.put(id, animation)?.cancel()
        if (waitForLayout) {
            awaitViewLayout()
        }
        animation.prepare(this, eventType)
    }

    suspend fun View.endAnimation(
        eventType: AnimationEventType,
        useStyleFrom: Boolean,
        waitForLayout: Boolean,
        startAction: Runnable?,
        endAction: Runnable?
    ) {
        // The entry is read once, before any layout wait, and that same instance is played
        // afterward.
        when (val animation = animations[id]) {
            null -> {
                // With no registered animation, startAction and then endAction run right away, so
                // callers still get both callbacks, in that order.
                startAction?.run()
                endAction?.run()
            }

            else -> {
                if (waitForLayout) {
                    awaitViewLayout()
                }
                // Plays the animation that startAction prepared earlier, without preparing it
                // again.
                animation.play(this, eventType, startAction, endAction, useStyleFrom)
            }
        }
    }

    suspend fun View.completeAnimation(
        eventType: AnimationEventType,
        useStyleFrom: Boolean,
        waitForLayout: Boolean,
        startAction: Runnable?,
        endAction: Runnable?
    ) {
        // Same lookup and fallback as endAnimation; the difference is the extra prepare step
        // below.
        when (val animation = animations[id]) {
            null -> {
                startAction?.run()
                endAction?.run()
            }

            else -> {
                if (waitForLayout) {
                    awaitViewLayout()
                }
                // Preparing just before playing lets a show use an entry that was registered but
                // never prepared, or re-prepare it for this eventType.
                animation.prepare(this, eventType)
                animation.play(this, eventType, startAction, endAction, useStyleFrom)
            }
        }
    }

    suspend fun View.removeAnimation() {
        // Returns without any effect when nothing is registered for the id.
        animations.remove(id)?.cancel()
    }

    override fun clearAnimations() {
        // Runs asynchronously, so clearAnimations returns before any animation is cancelled.
        coroutineScope.launch(coroutineDispatchers.launchDispatcher()) {
            animations.values.forEach {
                // Each animation is cancelled before the map is emptied, so none is dropped while
                // still running.
                it.cancel()
            }
            animations.clear()
        }
    }
}
