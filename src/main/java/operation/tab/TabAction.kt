/*
 * Tab actions, each naming its target tab index, passed to dispatchAction.
 */
package operation.tab

sealed interface TabAction {
    data class PvPackUpAction(val tabIndex: Int) : TabAction
    data class PvExpandAction(val tabIndex: Int) : TabAction
    data class PvHideAction(val tabIndex: Int) : TabAction
}
