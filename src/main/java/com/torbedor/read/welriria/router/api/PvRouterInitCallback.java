/*
 * A callback that gives a plugin its page description and Bundle so it can initialise.
 */
package com.torbedor.read.welriria.router.api;

import android.os.Bundle;

public interface PvRouterInitCallback {

    void initPlugin(String pluginPageDesc, Bundle bundle);

}
