/*
 * Holds a time, a coin amount and a reward id that outside code can read but only the class can
 * set. Equality and the hash both cover all three fields.
 */
package progress

class FloatAdReward {
    var time: Long = 0
        private set
    var coin: Int = 0
        private set
    var rewardId: String = ""
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FloatAdReward) return false
        if (time != other.time) return false
        if (coin != other.coin) return false
        if (rewardId != other.rewardId) return false

        return true
    }

    override fun hashCode(): Int {
        // The fields are combined in declaration order with the multiplier 31, so any two objects
        // that are equal also hash equal.
        var result = time.hashCode()
        result = 31 * result + coin
        result = 31 * result + rewardId.hashCode()
        return result
    }

    override fun toString(): String {
        return "PvFloatAd(time=$time, coin=$coin, rewardId=$rewardId)"
    }

    companion object
}
