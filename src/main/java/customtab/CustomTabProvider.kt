/*
 * Router-registered provider at /main/androidx_custom_tab/provider that forwards each openUrl
 * call, extras included, to the CustomTabOpener singleton.
 */
package customtab

import android.os.Bundle
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route

@Module("androidx_custom_tab")
@Route(path = "/main/androidx_custom_tab/provider")
class CustomTabProvider : tabprovider.CustomTabProvider {

    private val mTabProvider = CustomTabOpener

    override fun openUrl(url: String, extParams: Bundle?) {
        mTabProvider.openUrl(url, extParams)
    }
}
