/*
 * Records, per user and per day, which ids have already been reported. Each user has one
 * preference entry holding today's date prefix, a colon and a comma-separated id list. hasReported
 * checks whether an id is in the list and markReported appends one. Both swallow exceptions, and
 * hasReported then answers false.
 */
package app.lorderex

import app.DateUtil
import app.cache.MmkvStore
import com.torbedor.read.welriria.PvLOG

object FirebaseEventKVStorage : MmkvStore() {

    private fun getKeyPrefix(): String {
        return "${DateUtil.today()}:"
    }

    private fun getUserKey(userId: String): String {
        return "select_content_$userId"
    }

    fun hasReported(userId: String, lordeRexId: String): Boolean {
        return try {
            val keyPrefix = getKeyPrefix()
            val sp = openPreferences("firebase_event_record")
            val stored = sp.getString(getUserKey(userId), "") ?: ""
            // An entry written on an earlier day no longer matches the prefix and counts as empty.
            if (!stored.startsWith(keyPrefix)) return false
            val ids = stored.removePrefix(keyPrefix).split(",")
            // Matches whole elements only, so id 12 is not found in a list holding 123.
            ids.contains(lordeRexId)
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("PvFirebaseEventKVStorage", "hasReported error", e)
            false
        }
    }

    fun markReported(userId: String, lordeRexId: String) {
        try {
            val keyPrefix = getKeyPrefix()
            val userKey = getUserKey(userId)
            val sp = openPreferences("firebase_event_record")
            val stored = sp.getString(userKey, "") ?: ""
            // A record from another day is replaced instead of extended
            val newValue = if (!stored.startsWith(keyPrefix)) {
                "$keyPrefix$lordeRexId"
            } else {
                "$stored,$lordeRexId"
            }
            // Written through the same named store that the reads use.
            applyEditor(openEditor("firebase_event_record").putString(userKey, newValue))
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("PvFirebaseEventKVStorage", "markReported error", e)
        }
    }
}
