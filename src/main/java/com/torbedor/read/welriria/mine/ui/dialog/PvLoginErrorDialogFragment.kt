package com.torbedor.read.welriria.mine.ui.dialog

import databinding.ImageLoadListener
import app.theme.ColorRes
import theme.StringRes
import app.unlock.stat.LocalizedStrings
import com.torbedor.read.welriria.ext.setDebounceClickListener
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * 登录失败对话框
 */
class PvLoginErrorDialogFragment : DialogFragment() {

    /**
     * sInstance holds the last fragment passed to show(). It stays set until dismiss() or onDestroy() clears it,
     * so at most one login-error dialog is tracked at a time.
     */
    companion object {
        private var sInstance: PvLoginErrorDialogFragment? = null

        /**
         * 显示登录失败对话框
         * @param fragmentManager FragmentManager
         * @param onOkClick 点击"好的"时的回调
         * @param onDismiss 对话框消失时的回调
         */
        @JvmStatic
        @JvmOverloads
        fun showDialog(
            fragmentManager: FragmentManager,
            onOkClick: (() -> Unit)? = null,
            onDismiss: (() -> Unit)? = null
        ) {
            // 状态守卫：对话框已在显示时跳过
            if (sInstance != null) {
                // A stored instance blocks a new one, even while its dialog is not yet showing.
                return
            }

            // 创建并显示
            val fragment = PvLoginErrorDialogFragment().apply {
                onOkClickCallback = onOkClick
                onDismissCallback = onDismiss
            }

            fragment.show(fragmentManager, "LoginErrorDialog")
            // This is set right after show(), so a repeat call sees the new instance before its
            // dialog is showing.
            sInstance = fragment
        }
    }

    /** 绑定的视图 */
    private lateinit var viewBinding: ImageLoadListener

    /** 点击"好的"时的回调 */
    private var onOkClickCallback: (() -> Unit)? = null

    /** 对话框消失时的回调 */
    private var onDismissCallback: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = ImageLoadListener.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onStart() {
        super.onStart()

        // 设置对话框不可取消并全屏显示
        dialog?.apply {
            // With both cancel paths off, back and outside taps do nothing. The OK button is the
            // only way to close the dialog here, so dismiss() and onDismissCallback always run.
            setCanceledOnTouchOutside(false)
            setCancelable(false)

            window?.apply {
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                setBackgroundDrawable(ColorDrawable(context.getColor(ColorRes.tagTextColor)))
                setGravity(Gravity.CENTER)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindTexts()

        // 设置"好的"按钮点击事件
        setupOkButton()
    }

    private fun bindTexts() {
        // 标题
        val titleText = LocalizedStrings.getString(StringRes.loginErrorTitle)
        viewBinding.titleText.text = titleText

        // 内容
        val messageText = LocalizedStrings.getString(StringRes.loginErrorMessage)
        viewBinding.messageText.text = messageText

        // 隐藏空的提示文字
        if (messageText.isEmpty()) {
            viewBinding.messageText.visibility = android.view.View.GONE
        }
    }

    private fun setupOkButton() {
        // The debounced listener keeps rapid taps from running onOkClickCallback more than once.
        viewBinding.pvBtnOk.setDebounceClickListener {
            // 执行回调
            onOkClickCallback?.invoke()
            // 关闭对话框
            dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        // The dismiss callback runs only through this override. Clearing sInstance afterwards lets
        // the next showDialog create a new dialog.
        onDismissCallback?.invoke()
        sInstance = null
    }

    override fun onDestroy() {
        super.onDestroy()
        if (sInstance === this) {
            sInstance = null
        }
    }
}
