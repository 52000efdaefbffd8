package audio.focus

/**
 * 音频焦点变化监听接口
 */
fun interface AudioFocusListener {

    /**
     * 焦点状态变化回调
     *
     * @param focusChange 焦点变化类型,如 AudioManager.AUDIOFOCUS_GAIN
     */
    fun onFocusChanged(focusChange: Int)
}
