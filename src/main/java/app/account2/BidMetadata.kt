/*
 * Builds PvAccountModel snapshots from SharedPreferences, one from the current account keys and
 * one from the register keys, returning null when the matching name key is absent.
 */
package app.account2

import android.content.SharedPreferences

/**
 * 读取账号信息
 */
internal fun SharedPreferences.readAccount() = readAccountModel()

/**
 * 读取用户注册信息
 */
internal fun SharedPreferences.readRegisterAccount() = readRegisterAccountModel()

private fun SharedPreferences.readAccountModel(): PvAccountModel? {
    // Only the name key decides; a missing string becomes empty and a missing type becomes 2.
    return if (contains("name")) {
        PvAccountModel(
            getString("name", null)?:"",
            getInt("type", 2),
            getString("zysid", null)?:"",
            getString("zyeid", null)?:"",
            getString("nick", null)?:"",
            getString("avatar", null)?:""
        )
    } else {
        null
    }
}


private fun SharedPreferences.readRegisterAccountModel(): PvAccountModel? {
    // Here a missing type becomes 1, and nick and avatar keep the model defaults.
    return if (contains("key_register_name")) {
        PvAccountModel(
            getString("key_register_name", null)?: "",
            getInt("key_register_type", 1),
            getString("key_register_zysid", null)?:"",
            getString("key_register_zyeid", null)?:"",
        )
    } else {
        null
    }
}
