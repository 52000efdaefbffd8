/*
 * Three welfare tab modes, parsed from a rule string by fromRule; null or any unknown rule falls
 * back to NoWelfareTab.
 */
package welfare

sealed class WelfareTabMode {

    fun isWelfareTabVisible(): Boolean = when (this) {
        HasWelfareTab -> true
        NoWelfareTab -> false
        WelfareTabAndTop -> true
    }

    /**
     * Only HasWelfareTab counts here, so WelfareTabAndTop gives false even though its tab is
     * visible.
     */
    fun isHasWelfareTab(): Boolean = this is HasWelfareTab

    fun isNotHasWelfareTab(): Boolean = !isHasWelfareTab()

    /**
     * 不展示福利tab
     */
    object NoWelfareTab : WelfareTabMode()

    /**
     * 展示福利tab
     */
    object HasWelfareTab : WelfareTabMode()

    /**
     * 展示福利tab和顶部
     */
    object WelfareTabAndTop : WelfareTabMode()

    companion object {

        fun fromRule(rule: String?): WelfareTabMode =
            when (rule) {
                "no_welfare_tab" -> NoWelfareTab
                "has_welfare_tab" -> HasWelfareTab
                "welfare_tab_and_top" -> WelfareTabAndTop
                else -> NoWelfareTab
            }
    }
}
