/*
 * Shows a bottom-anchored, content-height popup with the taskBean titles, where tapping the root
 * enters and the later button closes. Handlers set closeText, call trackClick with that label and
 * dismiss, and checkAndShow runs only on entering, after the dismiss.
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
import com.torbedor.read.welriria.ext.setDebounceClickListener
import databinding.DialogPvHalfBinding

class PvNotifyHalfDialog : BaseNotifyDialog() {
  private lateinit var binding: DialogPvHalfBinding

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

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    binding = DialogPvHalfBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onStart() {
    super.onStart()
    // Set after super.onStart shows the dialog. Width is full but height wraps, so with bottom
    // gravity the sheet sits at the screen foot over a 0.85 dim.
    dialog?.window?.apply {
      this@PvNotifyHalfDialog.isCancelable = true
      setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
      setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      setDimAmount(0.85f)
      setGravity(Gravity.BOTTOM)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Unlike the full-screen popup, a null taskBean still overwrites both titles through the
    // fallback.
    binding.pvTvTitle.text = taskBean?.notifyPopMainTitle ?: ""
    binding.pvTvSubTitle.text = taskBean?.notifyPopSubTitle ?: ""

    binding.root.setDebounceClickListener(block = ::onEnterClick)
    binding.pvBtnLater.setDebounceClickListener(block = ::onLaterClick)
  }
}
