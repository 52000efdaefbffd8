/*
 * Forwards log calls to one callback set by setListener; until a callback is set, log drops every
 * message.
 */
package app

object Logger {

    private lateinit var listener: (Int, String, String, Throwable?) -> Unit


    fun log(level: Int = 3, tag: String = "eva_did", msg: String, e: Throwable? = null) {
        if (this::listener.isInitialized) {
            listener(level, tag, msg, e)
        }
    }

    /**
     * 设置日志回调
     * @param block 输出日志回调
     */
    fun setListener(block: (Int, String, String, Throwable?) -> Unit) {
        this.listener = block
    }


}
