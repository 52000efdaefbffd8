/*
 * Names five screen states: unknown, off, on, on while locked, and on after unlocking.
 */
package com.torbedor.read.welriria.business.base

class PvScreen {
    enum class PvState {
        UNKNOW,
        SCREEN_OFF,
        SCREEN_ON,
        SCREEN_LOCKED_ON,
        SCREEN_UNLOCKED_ON;

        companion object
    }
}
