/*
 * Router plugin hooks that fetch a class loader for a page name and record a plugin page.
 */
package com.torbedor.read.welriria.router.api;

public interface PvRouterPluginCallBack {

    ClassLoader fetchClassLoaderByName(String pageName);

    void onSavePluginPage(String pageDesc, String Pagename);
}
