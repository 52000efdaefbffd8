/*
 * Hosts a single fragment chosen by a router path. The path comes from the "extra_fragment_path"
 * intent extra, or from saved state after recreation. showFragment either re-shows a fragment
 * already registered under that path as its tag, or builds one through PvRouter and places it in
 * the content area with the intent extras as its arguments. An unknown path finishes the activity.
 */
package com.torbedor.read.welriria.main.impl.view

import android.os.Bundle
import android.view.Window
import androidx.fragment.app.Fragment
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.router.api.PvRouter

/**
 * 包装Fragment的容器Activity，根据传入的路由路径显示对应的Fragment
 */
class PvFragmentContainerActivity : PvActivityBase() {

    companion object {
    }

    private fun showFragment(fragmentPath: String?) {
        PvLOG.logError("PvFragmentContainerActivity", "showFragment: $fragmentPath")
        // The path doubles as the fragment tag. After recreation, the restored fragment is found
        // here and shown, instead of a second fragment being added.
        val existFragment = supportFragmentManager.findFragmentByTag(fragmentPath)
        if (existFragment != null) {
            supportFragmentManager.beginTransaction()
                .show(existFragment)
                .commit()
            return
        }

        val fragment = PvRouter.getInstance().getFragment(fragmentPath)
        // 路由不存在的情况下，关闭当前界面
        if (fragment == null) {
            this.finish()
            return
        }

        fragment.setArguments(intent.extras)
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment, fragmentPath)
            .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This title-removal request runs before super.onCreate, so it is in place before any
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // 恢复时从保存的状态中读取路径
        if (savedInstanceState == null) {
            showFragment(intent.getStringExtra("extra_fragment_path"))
        } else {
            showFragment(savedInstanceState.getString("extra_fragment_path"))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the original intent's path is saved, and any exception thrown while saving it is
        // ignored.
        try {
            outState.putString(
                "extra_fragment_path",
                intent.getStringExtra("extra_fragment_path")
            )
        } catch (_: Throwable) {
        }
    }
}
