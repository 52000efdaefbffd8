/*
 * Base view model for short-video lists. requestAsync runs a subclass-supplied suspend request on
 * the IO dispatcher. It reports loading, success or error through a replaying state flow and posts
 * each successful page to the LiveData exposed as dataSource. When the account name is blank, no
 * request is made: loading is shown, and after five seconds an error is emitted if the name is
 * still blank.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import app.identity2.Identifiable
import app.identity2.ItemListSource
import app.unlock.PageData

import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.net.api.PvHttpException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

import mine.state.VideoState
import app.base.BaseRepository
import app.base.BaseViewModel

abstract class PvAbsShortVideoViewModel<PvItem : Identifiable> : BaseViewModel<BaseRepository>(),
    ItemListSource<PvItem> {

    /**
     * Replay of 1 means a collector that subscribes late still receives the most recent state.
     */
    private val stateFlow = MutableSharedFlow<VideoState>(1)

    fun getStateFlow(): SharedFlow<VideoState> = stateFlow

    protected val mutableData = MutableLiveData<List<PvItem>>()

    abstract val tag: String
    override val dataSource: LiveData<List<PvItem>> = mutableData

    protected fun postData(data: List<PvItem>) {
        mutableData.postValue(data)
    }

    protected fun requestAsync(
        isRefresh: Boolean, realRequest: suspend () -> PageData<List<PvItem>>
    ) {
        val account = requireAccount()
        if (account.name.isBlank()) { // 未获取到用户信息时先进入加载状态，等待后再检查
            viewModelScope.launch(Dispatchers.Main) {
                stateFlow.emit(VideoState.LoadingVideoState("loading"))
                // The same account object is checked again after the wait. If its name was filled
                // in meanwhile, nothing further is emitted and no request runs, so the caller has
                // to call requestAsync again.
                delay(5000L)
                if (account.name.isBlank()) { // 5s后仍然没有
                    stateFlow.emit(VideoState.ErrorState(isRefresh, -1, "usr is empty"))
                }
            }
            return
        }
        viewModelScope.launch(
            Dispatchers.IO,
        ) {
            stateFlow.emit(VideoState.LoadingVideoState("loading"))
            // Any throwable from the request becomes an ErrorState below instead of escaping the
            // coroutine.
            val result = runCatching {
                realRequest.invoke()
            }
            result.onSuccess {
                stateFlow.emit(
                    VideoState.SuccessVideoState(
                        isRefresh,
                        it.hasMore,
                        it.data
                    )
                )
                // Each successful page replaces the whole list, even when isRefresh is false.
                mutableData.postValue(
                    it.data
                )
            }
            result.onFailure {
                stateFlow.emit(
                    VideoState.ErrorState(
                        isRefresh,
                        (it as? PvHttpException)?.code ?: -1,
                        it.message.orEmpty(),
                        it as? Exception
                    )
                )
            }
        }
    }

    /**
     * Unlike postData, which may be called from any thread, setValue must run on the main thread
     * and updates observers immediately.
     */
    protected fun setData(data: List<PvItem>) {
        mutableData.setValue(data)
    }


    companion object {
        private val ERROR_CODES = setOf(
            -499980,
            -499971,
            -499899,
            -499897,
            -499898,
            -499896,
            -499895,
            -499894,
            -499893,
            -499799,
            -1414092869,
        )

        val errorCodes = ERROR_CODES
    }


}
