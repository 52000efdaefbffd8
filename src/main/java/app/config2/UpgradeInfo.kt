/*
 * Describes an upgrade prompt parsed from JSON (kind, title, message, button text) and decides
 * from its kind whether an upgrade is needed or forced. Both checks first read the current value
 * of AppSettingsProvider's upgrade-allowed StateFlow. A missing provider or a false flag makes
 * both return false, whatever the type.
 */
package app.config2

import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.PvLOG

class UpgradeInfo {

    /**
     * Private, so callers learn the kind only through isForceUpgrade and isNeedUpgrade.
     */
    @SerializedName("type")
    private var type :String? = null
    @SerializedName("title")// 标题
    var title : String? = null
    @SerializedName("message")//提示信息
    var message : String? = null
    @SerializedName("confirm_text")
    var confirmText : String? = null

    /**
     * True only when the flag is true and type is "forced"; for example, flag true with type
     * "suggested" gives false.
     */
    fun isForceUpgrade():Boolean{
        val booleanValue = AppSettingsProvider.Companion.getInstance()?.getUpgradeAllowedFlow()?.value ?: false
        PvLOG.logDebug("APPUpgrade","isForceUpgrade: 升级策略接口是否返回:$booleanValue" )
        return if(!booleanValue){
            false
        }else {
            this.type == "forced"
        }
    }

    /**
     * Accepts "forced" or "suggested", and any other type, including null, gives false. For the
     * same flag value, a true isForceUpgrade therefore implies a true isNeedUpgrade.
     */
    fun isNeedUpgrade():Boolean{
        val booleanValue = AppSettingsProvider.Companion.getInstance()?.getUpgradeAllowedFlow()?.value ?: false
        PvLOG.logDebug("APPUpgrade","isNeedUpgrade: 升级策略接口是否返回:$booleanValue" )
        return if(!booleanValue){
            false
        }else {
            this.type == "forced" || this.type == "suggested"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpgradeInfo) return false

        if (type != other.type) return false
        if (title != other.title) return false
        if (message != other.message) return false
        if (confirmText != other.confirmText) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (confirmText?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PvUpgradeInfo(type=$type, title=$title, message=$message, confirmText=$confirmText)"
    }


}
