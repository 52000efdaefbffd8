/*
 * A sealed set of message-loading outcomes, where loading, network error and failure each carry a
 * text, while success carries the channel list.
 */
package mine.state

import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel

sealed interface MessageState{
    data class LoadingMessage(val msg:String):MessageState
    data class NetworkErrorMessage(val msg:String):MessageState
    data class FailMessage(val msg:String):MessageState
    data class ChannelSuccess(val channel:List<PvLocalChannelItemModel>):MessageState
}
