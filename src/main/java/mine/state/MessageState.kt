package mine.state

import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel

/**
 * Only PvSuccess carries data; the other cases carry just a message.
 */
sealed interface MessageState{
    data class Loading(val msg:String):MessageState
    data class PvNetError(val msg:String):MessageState
    data class PvFail(val msg:String):MessageState
    data class PvSuccess(val channel:List<PvLocalChannelItemModel>):MessageState
}
