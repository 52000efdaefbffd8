/*
 * Fetches prices if a billing provider exists, then calls refresh on getHttp(), sequentially.
 */
package com.torbedor.read.welriria.main.impl.page

import app.billing.pricing.BillingProvider
import app.net.http.getHttp

class ViewCreatedDataLoader {
    suspend operator fun invoke() {
        BillingProvider.getProvider()?.fetchPriceMap()
        getHttp().refresh()
    }
}
