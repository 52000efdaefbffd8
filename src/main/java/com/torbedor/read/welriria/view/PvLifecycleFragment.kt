/*
 * A headless fragment that fans its own lifecycle callbacks out to every registered
 * PvLifecycleBinder. Setup callbacks (activity created, start, resume) call super and then
 * dispatch. Teardown callbacks (pause, stop, destroy view, destroy) dispatch first and then call
 * super, so binders tear down while the fragment is still in its earlier state. Binders are held
 * in a HashSet, so adding one twice has no effect and the dispatch order is unspecified.
 */
package com.torbedor.read.welriria.view

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

class PvLifecycleFragment : Fragment() {
    private val managers: MutableSet<PvLifecycleBinder?> = HashSet()

    /**
     * isAlive is true for every state except Destroy, including Idle and Stop.
     */
    enum class PvState {
        Idle, Create, Start, Resume, Pause, Stop, Destroy;

        fun isAlive(): Boolean {
            return this != Destroy
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        for (manager in managers) {
            manager?.dispatchActivityCreated(savedInstanceState)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (manager in managers) {
            manager?.dispatchActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        // Binders get their Destroy state before the fragment itself finishes onDestroy.
        for (manager in managers) {
            manager?.dispatchDestroy()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        for (manager in managers) {
            manager?.dispatchDestroyView()
        }
        super.onDestroyView()
    }

    override fun onPause() {
        for (manager in managers) {
            manager?.dispatchPause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        for (manager in managers) {
            manager?.dispatchResume()
        }
    }

    override fun onStart() {
        super.onStart()
        for (manager in managers) {
            manager!!.dispatchStart()
        }
    }

    override fun onStop() {
        for (manager in managers) {
            manager?.dispatchStop()
        }
        super.onStop()
    }

    fun addManager(manager: PvLifecycleBinder?) {
        managers.add(manager)
    }
}
