package com.torbedor.read.welriria.router.stub

import com.torbedor.read.welriria.incentive.web.business.business.PvH5AdFragment
import com.torbedor.read.welriria.incentive.web.business.business.PvWelfareFragment
import com.torbedor.read.welriria.incentive.web.business.pay.PvNativePayDialogFragment
import com.torbedor.read.welriria.incentive.web.business.pay.PvNativePayFragment
import com.torbedor.read.welriria.incentive.web.business.pay.PvNativePayFullPageActivity
import com.torbedor.read.welriria.incentive.web.business.provider.PvPayProvider
import com.torbedor.read.welriria.router.api.PvIBinder
import com.torbedor.read.welriria.router.api.PvRouter

/**
  * do not edit
  */
class PvXXRouterMapping_incentive_web : PvIBinder {
    override fun map() {
        PvRouter.getInstance().addFragment("/main/common_web/web_ad/", PvH5AdFragment::class.java)
        PvRouter.getInstance().addPath("/main/common_web/web_ad/", PvH5AdFragment::class.java.name)
        PvRouter.getInstance().addFragment("/main/common_web/welfare/", PvWelfareFragment::class.java)
        PvRouter.getInstance().addPath("/main/common_web/welfare/", PvWelfareFragment::class.java.name)
        PvRouter.getInstance().addFragment("/main/incentive_web/PvNativePayDialogFragment", PvNativePayDialogFragment::class.java)
        PvRouter.getInstance().addPath("/main/incentive_web/PvNativePayDialogFragment", PvNativePayDialogFragment::class.java.name)
        PvRouter.getInstance().addFragment("/main/incentive_web/PvNativePayFragment", PvNativePayFragment::class.java)
        PvRouter.getInstance().addPath("/main/incentive_web/PvNativePayFragment", PvNativePayFragment::class.java.name)
        PvRouter.getInstance().add("/main/incentive_web/native_pay_act", PvNativePayFullPageActivity::class.java)
        PvRouter.getInstance().addPath("/main/incentive_web/native_pay_act", PvNativePayFullPageActivity::class.java.name)
        PvRouter.getInstance().addProvider("/main/incentive_web/PvPayProvider", PvPayProvider::class.java)
        PvRouter.getInstance().addPath("/main/incentive_web/PvPayProvider", PvPayProvider::class.java.name)
    }
}
