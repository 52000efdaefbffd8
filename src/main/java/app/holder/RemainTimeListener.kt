/*
 * A single-method callback that receives each new remaining-time value.
 */
package app.holder

interface RemainTimeListener {
    fun onRemainTimeChanged(remainTime: Long)
}
