package app.zenrario

import bean.PvBannerItemsBean

/** A home banner item as the feed code names it. */
typealias BannerItemBean = PvBannerItemsBean
