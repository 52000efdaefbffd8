/*
 * Runs HandlerTaskExecutor tasks on a dedicated background HandlerThread that is started when the
 * manager is built.
 */
package app.task2

import android.os.Handler
import android.os.HandlerThread

/**
 * 基于后台异步Handler实现的任务管理器
 */
class BackgroundHandlerTaskManager : HandlerTaskExecutor(createHandler()) {
    companion object {
        /**
         * Called once per instance, so each manager starts its own thread.
         */
        private fun createHandler(): Handler {
            val handlerThreadName = "BackgroundHandlerTaskManager"
            val handlerThread = HandlerThread(handlerThreadName)
            handlerThread.start()

            return Handler(handlerThread.looper)
        }
    }
}
