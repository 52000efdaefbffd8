/*
 * Holds a PlayerCountdownBinding and passes its root view to IxdaTraBaseHolder.
 */
package app.ixdatra.adapter

import app.ui.binding.PlayerCountdownBinding

class ConstraintViewHolder(val viewBind: PlayerCountdownBinding) :
    IxdaTraBaseHolder(viewBind.root)
