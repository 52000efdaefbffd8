package notice

import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull
import kotlinx.coroutines.flow.Flow

/**
 * Service of the notice module (server notices); null while no module registers it.
 */
interface NoticeProvider : PvIProvider {
    /** Emits when new notices have arrived. */
    val noticeFlow: Flow<Any?>

    fun requestNotice()
}

fun getNoticeProvider(): NoticeProvider? = insOrNull(NoticeProvider::class, "/main/notice/provider")
