package com.torbedor.read.welriria.mine.constant

/**
 * 登录模式
 */
enum class PvLoginType {
    /**
     * 一键登录
     */
    ONE_KEY_LOGIN,
    /**
     * 验证码登录
     */
    VERIFY_CODE_LOGIN,
    /**
     * 微信登录
     */
    WECHAT_LOGIN
}
