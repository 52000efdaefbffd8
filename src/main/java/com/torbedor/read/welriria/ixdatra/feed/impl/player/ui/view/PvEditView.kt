/*
 * Edit-mode bar for a multi-select list, showing the selected count, a select-all checkbox with
 * its label, and cancel and delete buttons. The host passes callbacks through setListeners and
 * pushes state back through updateSelectCount and setSelectAll. Cancel, and delete once confirmed
 * in a dialog, run the host callback and then reset the bar to zero selected and unchecked.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.ui.binding.PvEditBinding
import app.callback.Callback
import app.callback.ConfirmDialog
import app.unlock.stat.LocalizedStrings
import app.theme.ColorRes
import theme.DrawableRes2
import app.theme.StringRes2
import app.DimensionUtil

class PvEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var deleteDialog: ConfirmDialog

    private val binding: PvEditBinding

    init {
        // Top padding equal to the status bar height keeps the content below the status bar.
        setPadding(0, DimensionUtil.getStatusBarHeight(), 0, 0)
        binding = PvEditBinding.inflate(LayoutInflater.from(context))
        // Must follow the inflate, since resetSelection reads binding; the bar starts at zero
        // selected, unchecked, with delete disabled.
        resetSelection()
        addView(binding.root)
    }

    private fun resetSelection() {
        binding.countText.text = String.format(LocalizedStrings.getString2(StringRes2.selectedCount), 0)
        setSelectAll(false)
        updateSelectCount(0)
    }

    /**
     * Handles taps on the label, which does not change the checkbox by itself, so this flips it
     * first; e.g. unchecked becomes checked, the label switches to unselect all and the callback
     * gets true.
     */
    private fun onSelectAllToggle(onSelectAll: (Boolean) -> Unit) {
        binding.selectAllCheck.isChecked = !binding.selectAllCheck.isChecked
        val checked = binding.selectAllCheck.isChecked
        setSelectAll(checked)
        onSelectAll(checked)
    }

    /**
     * Handles taps on the checkbox: unlike the label path it does not flip the state, it reads the
     * current one, syncs the label and reports it.
     */
    private fun onSelectAllChecked(onSelectAll: (Boolean) -> Unit) {
        val checked = binding.selectAllCheck.isChecked
        setSelectAll(checked)
        onSelectAll(checked)
    }

    private fun onCancelClick(cancel: () -> Unit) {
        cancel()
        resetSelection()
    }

    private fun onDeleteClick(delete: () -> Unit) {
        showDeleteDialog { delete.runAndReset() }
    }

    /**
     * Runs the receiver lambda and then resets, so the reset always comes after the host's delete.
     */
    private fun (() -> Unit).runAndReset() {
        invoke()
        resetSelection()
    }

    /**
     * The dialog is built, with its texts and callback, only on the first call and reused after
     * that. onStart only dismisses; onStop dismisses and then runs onConfirm.
     */
    private fun showDeleteDialog(onConfirm: () -> Unit) {
        if (!::deleteDialog.isInitialized) {
            deleteDialog = ConfirmDialog(context).apply {
                setTitleText(LocalizedStrings.getString2(StringRes2.delete))
                setContentText(LocalizedStrings.getString2(StringRes2.deleteMessage))
                setCancelText(LocalizedStrings.getString2(StringRes2.cancel))
                setConfirmText(LocalizedStrings.getString2(StringRes2.delete))
                setCanceledOnTouchOutside(true)
                setCallback(object : Callback {
                    override fun onStart() {
                        deleteDialog.dismiss()
                    }

                    override fun onStop() {
                        deleteDialog.dismiss()
                        onConfirm()
                    }
                })
            }
        }

        if (!deleteDialog.isShowing) {
            deleteDialog.show()
        }
    }

    /**
     * Any count above zero picks the active color and icon and enables delete; zero picks the
     * inactive pair and disables it. E.g. 3 gives active styling, the count text formatted with 3,
     * and delete enabled.
     */
    fun updateSelectCount(selectSize: Int) {
        val (textColor, drawable) = if (selectSize > 0) {
            resources.getColor(ColorRes.countActive) to DrawableRes2.countIconActive
        } else {
            resources.getColor(ColorRes.countInactive) to DrawableRes2.countIconInactive
        }
        binding.countText.run {
            setTextColor(textColor)
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0)
            text = String.format(LocalizedStrings.getString2(StringRes2.selectedCount), selectSize)
        }
        binding.deleteButton.isEnabled = selectSize > 0
    }

    fun setListeners(
        pvSelectAll: (Boolean) -> Unit,
        cancel: () -> Unit,
        delete: () -> Unit
    ) {
        binding.selectAllText.setOnClickListener { onSelectAllToggle(pvSelectAll) }
        binding.selectAllCheck.setOnClickListener { onSelectAllChecked(pvSelectAll) }
        binding.cancelButton.setOnClickListener { onCancelClick(cancel) }
        binding.deleteButton.setOnClickListener { onDeleteClick(delete) }
    }

    /**
     * Sets label and checkbox only and calls no callback, so the host can sync the bar without
     * triggering its own select-all handler.
     */
    fun setSelectAll(isChecked: Boolean) {
        binding.selectAllText.text = LocalizedStrings.getString2(
            if (isChecked) StringRes2.unselectAll else StringRes2.selectAll
        )
        binding.selectAllCheck.isChecked = isChecked
    }
}
