/*
 * Supplies a blank clickable View whose touches are fed to a GestureHelper that calls back into
 * this class; subclasses override the no-op callbacks, and tracker is only set once onCreateView
 * has run.
 */
package app.player.ui

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.track.ViewTrackBase
import audio.focus.GestureHelper
import com.torbedor.read.welriria.view.BaseBlock

/** 可点击的空白手势层：触摸事件交给 GestureHelper 识别手势，并持有埋点用的 ViewTrackBase。 */

open class BaseGestureListener : BaseBlock(), GestureHelper.Listener {

    protected var tracker: ViewTrackBase? = null
        private set

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View? {
        return View(parent!!.context).also { view ->
            view.isClickable = true
            val helper = GestureHelper(view.context)
            helper.setListener(this)
            view.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
                helper.onTouch(view, motionEvent)
                // Returning false leaves the event unconsumed, so the view's own clickable
                // handling still receives it.
                return@OnTouchListener false

            })
            tracker = ViewTrackBase(view)
        }
    }

    /**
     * Defaults consume nothing, so subclasses override only the gestures they use.
     */
    override fun onDown(): Boolean = false

    override fun onUp(event: MotionEvent?): Boolean = false

    override fun onLongPress(event: MotionEvent?) {}

    override fun onDoubleTap(event: MotionEvent?): Boolean = false

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean = false
}
