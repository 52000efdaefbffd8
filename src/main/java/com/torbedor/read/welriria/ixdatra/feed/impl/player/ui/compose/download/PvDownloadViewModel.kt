/*
 * Builds the current account's download tasks, each paired with its series record, for a download
 * screen, and lets subclasses derive filtered lists that hide tasks being deleted. The session,
 * episode and series flows are combined into one shared list. The init block watches every listed
 * task's status and emits into a change flow, which makes each filtered list recompute. Deleted
 * keys are companion-level state shared by all instances and guarded by a mutex: deleteTasks adds
 * keys before cancelling tasks, and a cancelled status removes them again.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.LoadState
import appres.R
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import com.torbedor.read.welriria.download.api.model.isCanceled
import app.model.DownloadTaskInfo
import download.provider.getDownloadProvider as downloadProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.unlock.stat.StringResources.getStringFromInt
import app.download.model.LordeRexTask
import app.ToastUtil.showText

abstract class PvDownloadViewModel : ViewModel() {
	
	private val loadStateHolder = mutableStateOf<LoadState>(LoadState.Loading)
	val loadState get() = loadStateHolder.value
	
	/**
	 * Series are keyed by seriesId, and a task finds its series through its taskName. With no
	 * provider this is emptyFlow, so the combine below never emits and the list stays empty.
	 */
	private val lordeRexMap = downloadProvider()?.observeSeries()?.map { allSq -> allSq.associateBy { sq -> sq.seriesId } } ?: emptyFlow()
	
	private val taskInfos = downloadProvider()?.observeEpisodes() ?: emptyFlow()
	
	// 当前账号的下载任务，并关联对应的剧集
	private val _allUserTaskWithLordeRex : Flow<List<LordeRexTask>> =
		combine(requireAccount().observeSession(), taskInfos, lordeRexMap) { uuid, tasks, series ->
			tasks.filter { it.savePath == uuid }
				.mapNotNull { task -> series[task.taskName].let { if (it == null) PvLOG.logError(TAG, " 【下载】下载任务【${task.key}】未找到对应的剧集") ; it } ?.let { LordeRexTask(it, task) } }
		}.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
	
	protected val usrTasksFlow : Flow<List<LordeRexTask>> get() = _allUserTaskWithLordeRex
	
	/**
	 * 任务状态变化时发送对应记录，用于触发列表重新筛选
	 */
	private val changes = MutableSharedFlow<LordeRexTask>(0, 1)
	
	abstract val TAG: String
	
	// 按条件筛选记录，并排除已删除的任务
	protected fun filterUsrTaskWithLordeRex(predicate: (LordeRexTask) -> Boolean) : StateFlow<List<LordeRexTask>> {
		// combine emits only after both sources have emitted once, and changes has no replay, so
		// the result stays the initial empty list until some task status emits.
		return combine(_allUserTaskWithLordeRex, changes) { list, _ ->
			list.filter { record -> predicate(record) && !deletedKeySet.contains(record.task.key) }
		}.distinctUntilChanged().onEach { PvLOG.logWarn(TAG, " 【下载】告警告警，如果大量数显，说明下载页面在频繁更新数据，需要需要代码写的是否有问题") }
			.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
	}
	
	companion object {
		/*
		 * 已删除任务的Key，列表中会过滤掉这些任务
		 */
		private val deletedKeys = HashSet<String>()
		/**
		 * This is a read-only snapshot, rebuilt after each locked mutation. Filters read it
		 * without the lock and never see the HashSet while it is changing.
		 */
		private var deletedKeySet = emptySet<String>()
		protected val mutex = Mutex()
	}
	
	init {
		viewModelScope.launch(Dispatchers.Main) {
			var taskJob: Job? = null
			usrTasksFlow.collect { value ->
				taskJob?.cancel()
				// Each new list cancels the previous job, so status collectors exist only for
				// tasks in the latest list.
				taskJob = launch {
				value.forEach { value ->
					launch {
						value.task.statusFlow().collect { _ ->
							changes.emit(value)
							// 任务取消后，从已删除集合中移除
							if (value.task.isCanceled()) mutex.withLock { deletedKeys.remove(value.task.key); deletedKeySet =
								deletedKeys.toSet() }
						}
					}
				}
				}
				// This runs on every list emission. Once the state is NotLoading, later launches
				// skip the delay.
				launch {
					if (loadStateHolder.value == LoadState.Loading) {
						// 误差两秒内无数据，当无值处理
						delay(2000)
						loadStateHolder.value = LoadState.NotLoading(true)
					}
				}
			}
		}
	}
	
	/**
	 * 删除指定的下载任务。
	 *
	 * @param tasks 要删除的下载任务列表。
	 * @return 返回一个表示删除操作的 Job 对象。
	 */
	fun deleteTasks(tasks : List<DownloadTaskInfo>) = viewModelScope.launch(Dispatchers.IO) {
		// 添加到本地cache，下载页面不展示
		mutex.withLock { deletedKeys.addAll(tasks.map { it.key }); deletedKeySet = deletedKeys.toSet() }
		// 全部删除
		PvIDownloadTask.mutex.withLock {
			// This holds the task class's mutex, so these cancellations don't interleave with
			// other code that holds that lock.
			tasks.forEach { task ->
				task.invalidateAndCancel(false)
			}
		}
		showText(getStringFromInt(R.string.download_deleted))
	}
}
