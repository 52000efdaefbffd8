/*
 * Shows a full-screen popup built from taskBean, where taps on the root enter and two buttons
 * close. Each handler sets closeText, calls trackClick with the same label and dismisses, and only
 * entering then calls checkAndShow. onCreateView must inflate binding before onViewCreated reads
 * it.
 */
package com.torbedor.read.welriria.operation.impl.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import app.DimensionUtil
import app.density.ViewUtils
import app.image3.loadWithPlaceholder
import com.torbedor.read.welriria.ext.setDebounceClickListener
import databinding.DialogPvFullScreenBinding

class PvNotifyFullScreenDialog : BaseNotifyDialog() {
  private lateinit var binding: DialogPvFullScreenBinding

  private fun onEnterClick(view: View) {
    closeText = "进入"
    trackClick("进入")
    dismissAllowingStateLoss()
    checkAndShow()
  }

  private fun onLaterClick(view: View) {
    closeText = "关闭"
    trackClick("关闭")
    dismissAllowingStateLoss()
  }

  private fun onBottomClick(view: View) {
    closeText = "关闭"
    trackClick("关闭")
    dismissAllowingStateLoss()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    binding = DialogPvFullScreenBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onStart() {
    super.onStart()
    // Runs after super.onStart shows the dialog, so the size and background apply to the live
    // window. Without a window, isCancelable stays unset too.
    dialog?.window?.apply {
      this@PvNotifyFullScreenDialog.isCancelable = true
      setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
      setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      setGravity(Gravity.BOTTOM)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // A null taskBean sets nothing, and the cover loads only when its picture is non-null.
    taskBean?.apply {
      binding.pvTvMainTitle.text = notifyPopMainTitle
      binding.pvTvSubTitle.text = notifyPopSubTitle
      notifyPopBackgroundPic?.let { binding.pvIvCover.loadWithPlaceholder(it) }
    }

    // Buttons with their own listeners consume their taps, so only other taps reach onEnterClick.
    binding.root.setDebounceClickListener(block = ::onEnterClick)
    binding.pvBtnLater.setDebounceClickListener(block = ::onLaterClick)
    binding.pvBtnBottom.apply {
      // Throws unless the button's parent is a ConstraintLayout, and reassigning layoutParams
      // below requests the new layout.
      val params = layoutParams as ConstraintLayout.LayoutParams
      // 状态栏高度之下再留 12dp
      params.topMargin = DimensionUtil.getStatusBarHeight() + ViewUtils.dpFloatToPx(12f).toInt()
      layoutParams = params
      setDebounceClickListener(block = ::onBottomClick)
    }
  }
}
