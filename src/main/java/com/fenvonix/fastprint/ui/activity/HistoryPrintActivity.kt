package com.fenvonix.fastprint.ui.activity

import android.view.KeyEvent
import com.fenvonix.fastprint.R
import com.fenvonix.fastprint.basic.BaseActivity
import app.folder.PrintedFragment

class HistoryPrintActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_history_print
    }

    override fun initData() {

    }

    override fun initViews() {
        // After a recreation the fragment manager has already restored the list.
        if (savedState != null) return
        val myFragment: PrintedFragment = PrintedFragment()
        supportFragmentManager.beginTransaction().add(R.id.content, myFragment, "MyCollection").addToBackStack("MyCollection").commit()
    }

    /**
     * Back closes the activity directly instead of popping the fragment added to the back stack.
     * Other keys go on to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
