/*
 * Tells the user agreement apart from the privacy agreement, one constant each.
 */
package com.torbedor.read.welriria.mine.constant

enum class PvAgreementType {

    /**
     * 用户协议
     */
    USER_AGREEMENT,

    /**
     * 隐私协议
     */
    PRIVACY_AGREEMENT

}
