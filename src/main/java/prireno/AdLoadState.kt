/*
 * Models the states of one ad load, each a single object that carries whether a new load may be
 * started from it. Only PreToRequestState and FinishButNoFillState allow a load, so a caller
 * checks canCallLoad before requesting.
 */
package prireno

//广告加载状态
sealed class AdLoadState(val canCallLoad: Boolean) {
    //可以请求广告
    data object PreToRequestState : AdLoadState(canCallLoad = true) {
        /**
         * Each state returns a fixed tag instead of the data object's default name.
         */
        override fun toString(): String {
            return "PvPRE_TO_REQUEST"
        }
    }

    //正在请求广告
    data object RequestingState : AdLoadState(canCallLoad = false) {
        override fun toString(): String {
            return "PvREQUESTING"
        }
    }

    //加载成功并填充
    data object FinishAndFillState : AdLoadState(canCallLoad = false) {
        override fun toString(): String {
            return "PvFINISH_AND_FILL"
        }
    }

    //加载成功但无广告填充
    data object FinishButNoFillState : AdLoadState(canCallLoad = true) {
        /**
         * Unlike a filled load, an empty result leaves canCallLoad true, as in the initial state,
         * so the ad can be requested again.
         */
        override fun toString(): String {
            return "PvFINISH_BUT_NOFILL"
        }
    }

    //展示中
    data object ShowingState : AdLoadState(canCallLoad = false) {
        override fun toString(): String {
            return "PvAD_SHOWINGD"
        }
    }
}
