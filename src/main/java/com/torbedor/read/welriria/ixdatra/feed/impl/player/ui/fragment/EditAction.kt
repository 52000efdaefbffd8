/*
 * Sealed set of immutable messages describing edit-mode UI changes, so a `when` over EditAction
 * must cover each case.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

sealed interface EditAction {

    data class PvUpdateDeleteUI(
        val selectedSize: Int,
    ) : EditAction

    data class PvUpdateSelectedAllUI(
        val isSelectedAll: Boolean,
    ) : EditAction

    data class PvUpdateEditEnterVisible(
        val visible: Boolean,
    ) : EditAction

    data class PvExitEditMode(
        val exit: Int = 0
    ) : EditAction
}
