/*
 * Tracks an on/off interaction together with its count. toggle flips status, then raises the count
 * when turning on or lowers it when turning off.
 */
package app.request

data class InteractionStatus(
    var status: Boolean,
    var count: Int,
){
    val isStatus: Boolean get() = status

    fun isOn(): Boolean = status

    fun toggle(){
        status = !status
        if (status){
            count++
        }else{
            count--
        }
    }

    override fun toString(): String {
        return "PvInteractionStatus(status=$status, count=$count)"
    }
}
