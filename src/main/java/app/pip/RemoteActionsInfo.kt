/*
 * Holds a description and a list of RemoteActions; toString prints both fields.
 */
package app.pip

import android.app.RemoteAction

data class RemoteActionsInfo(
    val desc: String,
    val actions: List<RemoteAction>
) {
    override fun toString(): String {
        return "PvRemoteActions(desc=$desc, actions=$actions)"
    }
}
