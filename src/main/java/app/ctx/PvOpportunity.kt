/*
 * Closed set of four notification-permission triggers. Each is a data object whose toString
 * returns a fixed Pv-prefixed label instead of the default object name.
 */
package app.ctx

/**
 * 通知权限请求的触发时机
 */
sealed interface PvOpportunity {
    /**冷启动触发*/
    data object ColdLaunchOpportunity : PvOpportunity{
        override fun toString(): String {
            return "PvColdLaunch"
        }
    }

    /**播放计时触发*/
    data object PlayTimeOpportunity : PvOpportunity{
        override fun toString(): String {
            return "PvPlayTime"
        }
    }

    /**预览播放触发*/
    data object PreviewPlayOpportunity : PvOpportunity{
        override fun toString(): String {
            return "PvPreviewPlay"
        }
    }

    /**福利中心触发*/
    data object WelfareOpportunity : PvOpportunity{
        override fun toString(): String {
            return "PvWelfare"
        }
    }
}
