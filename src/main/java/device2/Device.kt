/*
 * Contract for device identity, the device token, and adding parameters to a request map.
 */
package device2

interface Device {

    /**
     * 对数据进行签名
     * @param params 参数集合
     */
    fun addParams(params: MutableMap<String, String>)

    /**
     * 获取当前设备id
     */
    fun getDeviceId(): String

    /**
     * 获取当前设备制造商
     */
    fun getDeviceModel(): String

    fun getDeviceName(): String

    /**
     * 获取当前设备token
     */
    fun getDeviceToken(plaintext: Boolean): String
}
