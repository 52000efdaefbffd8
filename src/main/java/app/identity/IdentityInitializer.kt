/*
 * At init, reports the stored IMEI values with the install source, then reads fresh ones and
 * stores them, so a launch reports what an earlier launch saved.
 */
package app.identity

import android.app.Application
import android.text.TextUtils
import app.InstallSourceUtil
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer
import deviceinfo.DeviceIdReporter
import deviceinfo.DeviceIds

object IdentityInitializer : BaseInitializer() {
    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        DeviceIdReporter.report(
            app,
            InstallSourceUtil.sourceResolved,
            IdentityConfig.imei1,
            IdentityConfig.imei2
        )
        persistDeviceIds()
    }

    private fun persistDeviceIds() {
        // A failed prefetch is swallowed; the reads still run, and an empty result leaves the
        // stored value unchanged.
        runCatching { DeviceIds.prefetch() }
        val imei1 = DeviceIds.readImei1()
        val imei2 = DeviceIds.readImei2()
        if (!TextUtils.isEmpty(imei1)) IdentityConfig.imei1 = imei1
        if (!TextUtils.isEmpty(imei2)) IdentityConfig.imei2 = imei2
    }
}
