/*
 * Records where the app was installed from. report looks up the installer package for the given
 * context, maps it to a store name, and calls report on one event built from both, created with
 * the task_rd_tech_install_source key. The SerializedName annotations set the JSON keys Gson
 * writes for each field.
 */
package app.talrevex

import android.content.Context
import app.InstallSourceUtil
import com.google.gson.annotations.SerializedName
import vd.ErrorReporter

data class PvInstallSourceTrace(
    @SerializedName("source_package_name")
    val packageName: String,
    @SerializedName("source_store_name")
    val storeName: String,
    @SerializedName("msg")
    val msg: String
) : ErrorReporter("task_rd_tech_install_source") {
    companion object {
        fun report(context:Context){
            val packageName = InstallSourceUtil.getInstallerSource(context)
            val storeName = InstallSourceUtil.getStoreName(packageName)
            // Null fields become the text "null", while msg keeps the raw values of both lookups.
            PvInstallSourceTrace(
                packageName = packageName?:"null",
                storeName = storeName?:"null",
                msg = "packageName:$packageName, storeName:$storeName"
            ).report()
        }
    }
}
