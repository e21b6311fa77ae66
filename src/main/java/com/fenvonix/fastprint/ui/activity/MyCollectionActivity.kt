/*
 * Hosts one FolderFragment4 under a toolbar; the toolbar's left button and the Back key both close
 * the activity, and view clicks go to ClickDispatcher.
 */
package com.fenvonix.fastprint.ui.activity

import android.view.KeyEvent
import android.view.View
import click.ClickDispatcher
import com.fenvonix.fastprint.R
import com.fenvonix.fastprint.basic.BaseActivity
import app.folder.FolderFragment4
import kotlinx.android.synthetic.main.activity_my_collection.*
import listener.ToolbarClickListener

class MyCollectionActivity : BaseActivity() {

    override fun initViews() {
        // The left button runs the listener's default handling first, then closes this activity.
        mToolbar.resetLeftIcon().setTitle("我的收藏").setDefaultBarColor()
                .setListener(object : ToolbarClickListener() {
                    override fun onLeftClick() {
                        super.onLeftClick()
                        finish()
                    }
                })

        val fragment: FolderFragment4 = FolderFragment4.newInstance()
        // The fragment goes into rootView under the tag and back-stack name "MyCollection"; Back
        // is caught in onKeyDown, so it ends the activity instead of popping this entry.
        supportFragmentManager.beginTransaction().add(R.id.rootView, fragment, "MyCollection").addToBackStack("MyCollection").commit()
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_collection
    }

    /**
     * Back finishes the activity without the default back handling; other keys go on to the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onClick(v: View?) {
        ClickDispatcher.dispatch(this, v)
    }
}
