/*
 * Handles a click on the pay-wall ad entry by reporting the click, asking the player to show a
 * rewarded ad, and reacting to the ad callbacks. When the ad is dismissed after a reward, it
 * records the unlock. It then either unlocks the episode in the background and closes the dialogs,
 * or updates the unlock count and shows a RechargeDialog that is shared through dialogRef. Loading
 * state goes to both the view model and the onLoading lambda.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.viewModelScope
import prireno.ActivityAdCallback
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvActivityBase
import app.track.putIfAbsent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import recharge.RechargeDialog
import resource.ResourceUtil
import strings.StringRes
import app.ToastUtil
import app.unlock.LordeRexFeeTemplateUI

/**
 * Implements () -> Unit, so an instance can be passed wherever a click lambda is expected, with
 * every dependency supplied through the constructor.
 */
internal class PlayerUnlockAdClick(
	private val d: LordeRexFeeTemplateUI?,
	private val model: PvLordeRexPlayerViewModel,
	private val view: View,
	private val base: PvActivityBase,
	private val scope: CoroutineScope,
	private val onCountChanged: (count: Int) -> Unit,
	private val dialogRef: Ref.ObjectRef<RechargeDialog?>,
	private val fragment: AppCompatDialogFragment,
	private val onClose: () -> Unit,
	private val handler: RechargeCallbackB,
	private val onLoading: (Boolean) -> Unit
) : () -> Unit {

	override fun invoke() {
		// With no fee template there is nothing to unlock, so no click is reported and no ad is
		// requested.
		d ?: return
		val bundle = Bundle()
		bundle.putString("juji_id", d.vodUI.episode.id)
		bundle.putString("duanju_id", d.vodUI.lordeRex.id)
		model.reportEntranceClick(view, d, "pay_wall_ad")
		// If model.player is null, the safe call skips show, so no callback ever fires and only
		// the click report remains.
		model.player?.show(
			"pay_wall_ad",
			base,
			object : ActivityAdCallback(base) {

				override fun onLoadingChanged(loading: Boolean) {
					PvLOG.logDebug(
						"eva_player",
						"showAd onLoading isLoading:$loading"
					)
					// Loading state is pushed to the view model and to the caller together, so
					// both stay in step.
					model.setAdLoading(loading)
					onLoading(loading)
				}

				override fun onRewardAmount(type: String, amount: Int) {
					PvLOG.logDebug(
						"eva_player",
						"showAd rewardToYou type:$type amount:$amount"
					)
					// Only this callback sets the flag, and onDismiss reads it to choose between
					// the success and failure paths.
					rewarded = true
				}

				override fun onDismiss(trackParams: JSONObject, canReward: Boolean) {
					PvLOG.logDebug(
						"eva_player",
						"showAd onDismiss"
					)
					if (rewarded) {
						// If rewardConfig or its currentRound is null, unlock_turns defaults to
						// "1", and a key already present is left as it is.
						trackParams.putIfAbsent(
							"unlock_turns",
							model.rewardConfig?.currentRound?.toString() ?: "1"
						)
						model.reportEvent(
							view,
							trackParams,
							"task_video_reward_ok"
						)
						PvLordeRexPlayerViewModel.recordUnlock(
							d.vodUI.seriesId,
							trackParams
						)
						// A true result leads to the actual unlock, while false means more ads are
						// needed, so the count and the retain dialog are updated instead.
						if (model.advanceToNextEpisode()) {
							scope.launch(Dispatchers.Default) {
								// runCatching turns an error thrown by the unlock into a failure
								// result, which is reported and shown as a toast below.
								val result = runCatching {
									model.unlockEpisodeByRewardAd(d.vodUI)
								}
								if (result.isSuccess) {
									model.reportUnlockOk(view, d.vodUI)
									ToastUtil.showText(ResourceUtil.getString(StringRes.unlockSuccess))

									model.viewModelScope.launch(Dispatchers.Default) {
										val seriesId = d.vodUI.seriesId
										// The refresh range starts one past the current index, so
										// index 4 with pageCount 10 refreshes from 5 to 14.
										val currentIndex = d.vodUI.episodeIndex + 1
										val targetIndex =
											d.vodUI.episodeIndex + model.pageCount
										val reason =
											"挽留弹窗，激励视频解锁" + d.vodUI.episodeIndex + "集，更新新的计费点视频地址2"

										model.refreshEpisodeUrls(
											seriesId,
											currentIndex,
											targetIndex,
											reason
										)
									}

									// After a successful unlock, playback flags are reset and the
									// fragment, the caller and any retain dialog are all closed.
									model.setPipActive(false)
									model.setUnlockDialogVisible(false)
									model.isLooping = false
									model.resetCountdown()
									model.isAutoPlay = false
									fragment.dismiss()
									onClose()
									dialogRef.element?.dismiss()
								}
								result.exceptionOrNull()?.let {
									model.reportUnlockFail(view, d.vodUI, it)
									ToastUtil.showStringRes(StringRes.unlockFailed)
								}
							}
						} else {
							onCountChanged(model.currentUnlockCount)
							if (model.isAdRetainDoubleDialogEnabled) {
								// The dialog is built once and kept in dialogRef, and later
								// dismisses only update its remaining count, so a total of 5 with
								// 2 current shows 3.
								if (dialogRef.element == null) {
									dialogRef.element = RechargeDialog(
										base,
										model.totalUnlockCount,
										model.currentUnlockCount,
										model.rewardLimit,
										RetainDialogDismissAction(model),
										RetainDialogWatchAdAction(
											handler,
											fragment,
											onCountChanged,
											onLoading,
											model,
											dialogRef
										),
										RetainDialogShowTrack(model, view),
										RetainDialogClickTrack(model, view),
										RetainDialogCloseTrack(model, view)
									)
								} else {
									dialogRef.element?.updateCount(
										model.totalUnlockCount - model.currentUnlockCount
									)
								}
								dialogRef.element?.show()
							}
						}
					} else {
						// Without a reward, the fail event is reported and a toast is shown, and
						// reportDismiss still runs afterwards in either case.
						trackParams.putIfAbsent(
							"unlock_turns",
							model.rewardConfig?.currentRound?.toString() ?: "1"
						)
						model.reportEvent(
							view,
							trackParams,
							"task_video_reward_fail"
						)
						ToastUtil.showStringRes(StringRes.rewardFailed)
					}
					model.reportDismiss("pay_wall_ad")
				}

				// Clears the loading state when the ad fails to show, so the waiting indicator
				// does not stay on.
				override fun onShowFailed(code: Int, msg: String, trackParams: JSONObject) {
					model.setAdLoading(false)
					onLoading(false)
					ToastUtil.showStringRes(StringRes.adFailed)
				}

				override fun onAdRequested(adId: String, peizhiId: String, reqId: String, source: String?) {
					PvLOG.logDebug(
						"eva_player",
						"showAd onAdClicked"
					)
				}

				override fun onFinished() {
					PvLOG.logDebug(
						"eva_player",
						"showAd onShow"
					)
					model.setAdLoading(false)
					onLoading(false)
				}

				// The flag lives in this callback object, which is created anew on each click, so
				// reward state never carries over between ads.
				private var rewarded = false

			},
			bundle
		)
	}
}
