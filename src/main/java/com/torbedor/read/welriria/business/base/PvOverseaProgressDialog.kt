/*
 * A DialogFragment whose content is built in code, a FrameLayout holding a default ProgressBar,
 * with no layout resource.
 */
package com.torbedor.read.welriria.business.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment

/**
 * 加载中弹窗：透明背景上居中的圆形进度条，由调用方 dismiss，用户不能取消
 */
class PvOverseaProgressDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog exists, so the dialog is created non-cancelable and
        // back presses and outside touches do not close it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(inflater.context).apply {
            addView(
                ProgressBar(inflater.context),
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart because the dialog's window exists by then. The safe calls skip it
        // when dialog is null.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
