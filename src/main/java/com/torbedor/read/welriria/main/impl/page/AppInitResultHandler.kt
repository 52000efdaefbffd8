/*
 * Runs the fragment's upgrade check only when needUpgrade is true; false does nothing.
 */
package com.torbedor.read.welriria.main.impl.page

class AppInitResultHandler(
    private val fragment: PvMainFragment,
) {
    operator fun invoke(needUpgrade: Boolean) {
        if (needUpgrade) {
            PvMainFragment.checkUpgradeFromCallback(fragment)
        }
    }
}
