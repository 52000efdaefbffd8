/*
 * Abstract Activity layer over PvActivityBase whose onCreate only delegates to the parent.
 */
package com.torbedor.read.welriria.mine.base

import android.os.Bundle
import com.torbedor.read.welriria.business.base.PvActivityBase

abstract class PvMineBaseActivity : PvActivityBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
