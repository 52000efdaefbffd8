package com.torbedor.read.welriria.main.impl.page

import app.billing.pricing.BillingProvider
import http.getHttp

class ViewCreatedDataLoader {
    suspend operator fun invoke() {
        // Skipped when there is no BillingProvider instance; the HTTP refresh runs either way.
        BillingProvider.getInstance()?.fetchPriceMap()
        getHttp().refresh()
    }
}
