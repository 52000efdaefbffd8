/*
 * Singleton registry that maps path strings to activity classes, fragment classes, provider
 * classes and class names, filled by PvXXRouterInit during init and lazily by plugin mapping
 * classes. Lookups in build, getFragment, getProvider and navigation check the maps first and, on
 * a miss, call initPlugin, which asks the plugin callback for a class loader by module name, loads
 * a PvIBinder named after that module or its parent, runs its map to register more routes, and
 * then the lookup is retried. init must run first because it sets the Application and main-thread
 * Handler that getApplication and runInMainThread use.
 */
package com.torbedor.read.welriria.router.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torbedor.read.welriria.router.stub.PvXXRouterInit;

import java.util.HashMap;
import java.util.Map;

public class PvRouter {
    /**
     * Null until init runs; PvActivityContainer.getResources dereferences it.
     */
    private static Application mContext;
    /**
     * Makes init run only once; a later call with another Application is ignored.
     */
    private boolean loaded;

    private static Handler mHandler;
    private PvRouterInitCallback routerInitCallback;
    private PvRouterPluginCallBack routerPluginCallBack;
    /**
     * Static and shared: build resets it to "" and initPlugin may set it to the module name, and
     * its value then travels into the unresolved PvPostcard.
     */
    private static String pluginId;

    private PvRouter() {
    }

    static Application getContext() {
        return mContext;
    }

    public static Application getApplication() {
        return mContext;
    }

    private static final PvRouter instance = new PvRouter();

    /**
     * Order matters: the context and Handler are set before PvXXRouterInit.init, and loaded is set
     * last.
     */
    public void init(Application application) {
        if (loaded) return;
        mContext = application;
        mHandler = new Handler(Looper.getMainLooper());
        PvXXRouterInit.init();
        loaded = true;
    }

    /**
     * The plugin callback is replaced even when the router was already loaded and init returned
     * early.
     */
    public void init(Application application, PvRouterPluginCallBack pluginCallBack) {
        init(application);
        this.routerPluginCallBack = pluginCallBack;
    }

    public static PvRouter getInstance() {
        return instance;
    }

    /**
     * Mapping classes are looked up as this package plus ".PvXXRouterMapping_" plus a module name.
     */
    private static final String ROUTE_CLASS_PACKAGE = "com.torbedor.read.welriria.router.stub";
    private Map<String, Class<? extends Activity>> routeMap = new HashMap<>();
    private Map<String, Class<? extends Fragment>> routeFragmentMap = new HashMap<>();
    private Map<String, Class<? extends PvIProvider>> providerMap = new HashMap<>();
    private static final String TAG = "ARouter";
    /**
     * Path to class name; navigation treats an entry here as proof that the path is bound.
     */
    private Map<String, String> pathMap = new HashMap<>();

    /**
     * A later registration for the same path replaces the earlier class.
     */
    public void add(String path, Class<? extends Activity> klass) {
        routeMap.put(path, klass);
        Log.i(TAG, "add: routeMap=" + routeMap);
    }

    public void addFragment(String path, Class<? extends Fragment> klass) {
        routeFragmentMap.put(path, klass);
        Log.i(TAG, "add: routeMap=" + routeMap);
    }

    public void addPath(String path, String clsName) {
        pathMap.put(path, clsName);
    }

    public void addProvider(String path, Class<? extends PvIProvider> klass) {
        providerMap.put(path, klass);
        Log.i(TAG, "add: routeMap=" + routeMap);
    }

    /**
     * For example, "/plugin/reader/home" drops the leading slash and splits into "plugin",
     * "reader" and "home", so the module name is "reader" and a parent fallback would be "home".
     * The path needs at least two segments: a shorter one throws ArrayIndexOutOfBoundsException,
     * which is not caught here, and a null path throws NullPointerException.
     */
    private void initPlugin(final String path) {
        try {
            String[] pathArr = path.substring(1).split("/");
            String moduleType = pathArr[0];
            String moduleName = pathArr[1];
            Class binderClass = null;
            //路由插件模块
            if (routerPluginCallBack != null) {
                ClassLoader classLoader;
                classLoader = routerPluginCallBack.fetchClassLoaderByName(moduleName);
                // Without a loader for the module, no mapping class is tried and the method
                // continues straight to the init-callback check.
                if (classLoader != null) {
                    try {
                        // For example
                        // "com.torbedor.read.welriria.router.stub.PvXXRouterMapping_reader".
                        String className = ROUTE_CLASS_PACKAGE + ".PvXXRouterMapping_" + moduleName;
                        // A missing class is swallowed and leaves binderClass null, which allows
                        // the parent fallback.
                        binderClass = classLoader.loadClass(className);
                    } catch (ClassNotFoundException e) {
                    }
                    //插件子模块
                    if (binderClass == null && routerPluginCallBack instanceof PvRouterFragmentPluginCallBack && pathArr.length > 2) {
                        String parentModuleName = pathArr[2];
                        try {
                            String parentStubName = ROUTE_CLASS_PACKAGE + ".PvXXRouterMapping_" + parentModuleName;
                            binderClass = classLoader.loadClass(parentStubName);
                        } catch (ClassNotFoundException e) {
                        }
                    }
                }
            }
            // With no mapping class, the method either returns quietly or, when an init callback
            // is present, records the module name for build to pass on.
            if (binderClass == null) {
                if (routerInitCallback == null) {
                    return;
                }
                pluginId = moduleName;
            }
            // map is expected to add entries to this router's maps; the callers repeat their
            // lookup afterwards.
            if (binderClass != null) {
                ((PvIBinder) binderClass.newInstance()).map();
            }
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        }
    }

    /**
     * Creates a new fragment on each call; returns null for an empty path, a path that is still
     * unknown after the plugin attempt, or an instantiation failure.
     */
    public Fragment getFragment(String path) {
        if (TextUtils.isEmpty(path)) return null;
        Class<? extends Fragment> clz = getInstance().routeFragmentMap.get(path);
        if (clz == null) {
            initPlugin(path);
            clz = getInstance().routeFragmentMap.get(path);
        }
        if (clz != null) {
            try {
                return clz.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Object getProvider(String path) {
        if (TextUtils.isEmpty(path)) return null;
        // This is the same map object the field holds, so entries added by initPlugin are visible
        // in the second lookup.
        Map<String, Class<? extends PvIProvider>> providerMap = getInstance().getProviderMap();
        Class clz = providerMap.get(path);
        if (clz == null) {
            initPlugin(path);
            clz = providerMap.get(path);
        }
        if (clz != null) {
            try {
                // A new instance per call for ordinary classes; only the INSTANCE fallback returns
                // a shared object.
                return clz.newInstance();
            } catch (IllegalAccessException e) {
                // A Kotlin object has a private constructor; its single instance is the INSTANCE field.
                try {
                    return clz.getField("INSTANCE").get(null);
                } catch (ReflectiveOperationException ignored) {
                }
                // Reached only when the INSTANCE fallback also failed, after which the method
                // returns null.
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Map<String, Class<? extends Activity>> getMap() {
        return routeMap;
    }

    /**
     * Linear scan returning the first path whose class name matches; HashMap order is unspecified,
     * so when several paths share a class name any of them may come back. Returns null when none
     * match, including when clsName is null.
     */
    public String getPathByClassName(String clsName) {
        Log.e("PatchFragmentFactory", "pathMap size:" + pathMap.size());
        for (Map.Entry<String, String> entry : pathMap.entrySet()) {
            Log.e("PatchFragmentFactory", "val:" + entry.getValue() + " key:" + entry.getKey());
            if (entry.getValue().equals(clsName)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public Map<String, Class<? extends PvIProvider>> getProviderMap() {
        return providerMap;
    }

    public PvPostcard build(String path) {
        return build(path, null);
    }

    /**
     * Resets pluginId, tries the plugin on a miss in both maps, and prefers the activity mapping
     * when a path is registered as both. An unresolved path yields a PvPostcard carrying the init
     * callback and pluginId instead of a class name and type.
     */
    public PvPostcard build(String path, PvRouterCallback routerCallback) {
        Uri uri = Uri.parse(path);
        Class<? extends Activity> activityClass = null;
        Class<? extends Fragment> fragmentClass = null;
        String className = "";
        pluginId = "";
        if (routeMap.get(path) == null && routeFragmentMap.get(path) == null) {
            initPlugin(path);
        }

        // 1: Activity, 2: Fragment
        int type = 0;
        if (routeMap.get(path) != null) {
            activityClass = routeMap.get(path);
            className = activityClass.getName();
            type = 1;
        } else if (routeFragmentMap.get(path) != null) {
            fragmentClass = routeFragmentMap.get(path);
            className = fragmentClass.getName();
            type = 2;
        }
        if (TextUtils.isEmpty(className)) {
            return new PvPostcard(uri, null, routerCallback, routerInitCallback, pluginId);
        } else {
            return new PvPostcard(uri, className, routerCallback, type);
        }
    }


    public <T> T navigation(final Class<? extends T> provider, final String path) throws PvNoRouteFoundException {
        // Binding is decided by pathMap, not providerMap, so a path must be registered through
        // addPath to pass this check.
        if (TextUtils.isEmpty(pathMap.get(path))) {
            initPlugin(path);
            if (TextUtils.isEmpty(pathMap.get(path))) {
                runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "Class not bind router \n ClassName = [" + provider.getSimpleName() + "]", Toast.LENGTH_LONG).show();
                    }
                });
                // Both failure branches show a Toast on the main thread and return null instead of
                // throwing.
                return null;
            }
        }
        Object object = getProvider(path);
        if (object == null) {
            runInMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "There's no route matched!\n Path = [" + path + "]", Toast.LENGTH_LONG).show();
                }
            });
        }
        if (object == null) return null;
        // The cast is unchecked because of erasure, so a wrong provider type fails only where the
        // caller assigns the result.
        return (T) object;
    }

    public void startFragment(Context context, String path, Bundle bundle) {
        // Does nothing unless the plugin callback is a PvRouterFragmentPluginCallBack.
        if (routerPluginCallBack instanceof PvRouterFragmentPluginCallBack) {
            ((PvRouterFragmentPluginCallBack) routerPluginCallBack).startFragment(context, path, bundle);
        }
    }

    /**
     * Runs inline on the main thread; otherwise it posts to the Handler made in init, so calling
     * it from another thread before init throws NullPointerException.
     */
    private void runInMainThread(Runnable runnable) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public static final String MAIN = "main";

    /**
     * A null map is ignored; entries for existing paths are overwritten.
     */
    public void add(Map<String, Class<? extends Activity>> map) {
        if (null != map) {
            routeMap.putAll(map);
        }
    }

}
