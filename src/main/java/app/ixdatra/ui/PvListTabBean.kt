/*
 * Holds a tab's display title and its integer type.
 */
package app.ixdatra.ui

data class PvListTabBean(val title: String, val type: Int)
