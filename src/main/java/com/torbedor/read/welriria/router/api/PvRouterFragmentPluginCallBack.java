/*
 * A router plugin callback that can also open a fragment page by name, with a context and a
 * Bundle.
 */
package com.torbedor.read.welriria.router.api;

import android.content.Context;
import android.os.Bundle;

public interface PvRouterFragmentPluginCallBack extends PvRouterPluginCallBack {

    void startFragment(Context activity, String pageName, Bundle bundle);

}
