/*
 * Callbacks for scene enter, refresh and exit; a BaseBlock extension fetches the implementation
 * stored under the "SceneStatusControl" data key, or null.
 */
package scene

import com.torbedor.read.welriria.view.BaseBlock

interface SceneStatusControl {

    fun onSceneEnter()
    fun onSceneRefresh()
    fun onSceneExit()

    companion object {

        /**
         * 获取当前block作用域内的SceneStatusControl对象
         */
        fun BaseBlock.findSceneStatusControl(): SceneStatusControl? {
            return getData("SceneStatusControl", null) as? SceneStatusControl
        }
    }
}
