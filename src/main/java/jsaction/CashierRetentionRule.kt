package jsaction

/** What a pay page hands PvPayJavascriptAction for a sign-in the page asks for. */
interface CashierRetentionRule
