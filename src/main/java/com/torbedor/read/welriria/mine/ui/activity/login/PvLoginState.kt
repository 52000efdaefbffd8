/*
 * Lists the login states that PvLoginViewModel publishes, starting from NO.
 */
package com.torbedor.read.welriria.mine.ui.activity.login

enum class PvLoginState {
  NO,
  LOADING,
  FAILURE,
  VIP_ACCOUNT_BIND_NOT_ALLOW,
  SUCCESS
}
