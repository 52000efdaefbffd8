/*
 * Shows a full-screen media preview on a black background. onCreate takes a parcelled list of
 * PvMediaItem and a start index from the arguments and stores them in the view model. onCreateView
 * then builds a FrameLayout that hosts a MediaViewPager. initPager must run before
 * observeViewModel, because the collector uses the lateinit pager. The collector runs in
 * lifecycleScope and shows each list it receives at the view model's current index. collectLatest
 * cancels an unfinished render when a newer list arrives. Tapping any item leaves the preview.
 */
package com.torbedor.read.welriria.business.base.media.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.torbedor.read.welriria.business.base.PvFragmentBase
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.MediaPreviewViewModel

class PvMediaPreviewFragment : PvFragmentBase() {
    private lateinit var mRootView: FrameLayout
    private lateinit var mMediaViewPager: MediaViewPager
    /**
     * This is a color resource id, applied with setBackgroundResource and not as a color value.
     */
    private var backgroundColor = android.R.color.black
    private val viewModel = MediaPreviewViewModel()

    private fun initPager() {
        mMediaViewPager = MediaViewPager(requireContext()).also { pager ->
            mRootView.addView(
                pager,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
            pager.setListener(object : MediaViewPager.MediaPagerListener {
                override fun onItemClick(position: Int) {
                    // A single tap anywhere triggers the activity's back behavior and closes the
                    // preview.
                    requireActivity().onBackPressed()
                }
                override fun onItemChanged(position: Int) {}
            })
        }
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            viewModel.mediaItemsFlow.collectLatest {
                // The index is read when each list arrives, not when collection starts.
                mMediaViewPager.showMediaItems(it, viewModel.currentIndexFlow.value)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            val mediaList = args.getParcelableArrayList<PvMediaItem>(KEY_MEDIA_LIST)
            // The start position is 0 when the argument is absent.
            val position = args.getInt(KEY_CURRENT_POSITION, 0)
            // Without a list the view model is left untouched and the pager shows only what it
            // already holds.
            if (mediaList != null) {
                viewModel.updateItems(mediaList, position)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = FrameLayout(requireContext()).apply {
            setBackgroundResource(backgroundColor)
        }
        initPager()
        observeViewModel()
        return mRootView
    }


    companion object {
        /**
         * Callers must store a parcelable ArrayList of PvMediaItem under this key.
         */
        const val KEY_MEDIA_LIST = "media_list"
        const val KEY_CURRENT_POSITION = "current_position"
    }
}
