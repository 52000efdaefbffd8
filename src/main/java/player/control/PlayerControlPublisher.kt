/*
 * Posts PvPlayerControlAction values built by its Factory onto the EventBus channel keyed
 * player_control_action. The four methods differ only in which factory call sets the pause or
 * resume action and the auto-resume flag.
 */
package player.control

object PlayerControlPublisher {

    /**
     * 便捷发送入口。
     */
    fun postPause(reason: String) {
        // Each call looks the channel up by the same string key, so receivers must use that exact
        // key and type to get these actions.
        val busLiveData =
            EventBus.getInstance().with<PvPlayerControlAction>("player_control_action")
        busLiveData.postValue(PvPlayerControlAction.Factory.pause(reason))
    }

    /**
     * Sends pause with autoPlayWhenResume false, whereas postPause leaves it null.
     */
    fun postPauseNoAutoResume(reason: String) {
        val busLiveData =
            EventBus.getInstance().with<PvPlayerControlAction>("player_control_action")
        busLiveData.postValue(PvPlayerControlAction.Factory.pauseNoAutoResume(reason))
    }

    fun postResume(reason: String) {
        val busLiveData =
            EventBus.getInstance().with<PvPlayerControlAction>("player_control_action")
        busLiveData.postValue(PvPlayerControlAction.Factory.resume(reason))
    }

    /**
     * Sends resume with autoPlayWhenResume true, whereas postResume leaves it null.
     */
    fun postResumeAutoPlay(reason: String) {
        val busLiveData =
            EventBus.getInstance().with<PvPlayerControlAction>("player_control_action")
        busLiveData.postValue(PvPlayerControlAction.Factory.resumeAutoPlay(reason))
    }
}
