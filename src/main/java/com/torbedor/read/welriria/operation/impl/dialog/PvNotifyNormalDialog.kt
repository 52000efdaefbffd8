/*
 * Shows a centred popup with the taskBean title, where tapping the root enters and the close icon
 * closes. Only the close path reports back, calling callback with false after dismissing, while
 * the enter path calls checkAndShow after dismissing instead.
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
import app.density.ViewUtils
import com.torbedor.read.welriria.ext.setDebounceClickListener
import databinding.DialogPvNormalBinding

class PvNotifyNormalDialog : BaseNotifyDialog() {
  private lateinit var binding: DialogPvNormalBinding

  private fun onEnterClick(view: View) {
    closeText = "进入"
    trackClick("进入")
    dismissAllowingStateLoss()
    checkAndShow()
  }

  private fun onCloseClick(view: View) {
    closeText = "关闭"
    trackClick("关闭")
    dismissAllowingStateLoss()
    // Nothing is reported if callback or the value it holds is null.
    callback?.get()?.invoke(false)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    binding = DialogPvNormalBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onStart() {
    super.onStart()
    dialog?.window?.apply {
      this@PvNotifyNormalDialog.isCancelable = true
      setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
      setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      setDimAmount(0.85f)
      setGravity(Gravity.CENTER)
    }
    // Width stays MATCH_PARENT, so the 44 dp padding on each side insets the content; toInt
    // truncates, so a result of 115.5 from dpFloatToPx gives 115.
    dialog?.window?.decorView?.apply {
      setPadding(ViewUtils.dpFloatToPx(44f).toInt(), 0, ViewUtils.dpFloatToPx(44f).toInt(), 0)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // A null taskBean leaves the title as the layout sets it.
    taskBean?.apply {
      binding.pvTvTitle.text = notifyPopMainTitle
    }
    binding.root.setDebounceClickListener(block = ::onEnterClick)
    binding.pvIvClose.setDebounceClickListener(block = ::onCloseClick)
  }
}
