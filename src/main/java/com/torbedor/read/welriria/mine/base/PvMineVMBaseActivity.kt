/*
 * Builds the subclass's ViewModel right after super.onCreate, using a ViewModelProvider scoped to
 * this activity and the class that getViewModelClass returns.
 */
package com.torbedor.read.welriria.mine.base

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.base.BaseRepository
import app.base.BaseViewModel

/**
 * 在onCreate中创建ViewModel的Activity基类
 */
abstract class PvMineVMBaseActivity<VM : BaseViewModel<R>, R : BaseRepository> :
    PvMineBaseActivity() {

    /**
     * Set only in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    open lateinit var mViewModel: VM


    private fun initViewModel() {
        mViewModel = ViewModelProvider(this).get(getViewModelClass())
    }

    abstract fun getViewModelClass(): Class<VM>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }
}
