/*
 * Shows a static about page whose toolbar, titled 关于我们, closes the activity from its left button.
 * It loads no data and hands any other view click to ClickDispatcher with this activity.
 */
package com.fenvonix.fastprint.ui.activity;

import android.view.View;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;

import click.ClickDispatcher;

import listener.ToolbarClickListener;

public class AboutMeActivity extends BaseActivity {

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_me;
    }

    @Override
    public void initViews() {
        MyToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.resetLeftIcon().setTitle("关于我们").setDefaultBarColor().setListener(new ToolbarClickListener() {
            @Override
            public void onLeftClick() {
                // Only the left button is handled, so the back-style icon simply ends this
                // activity without returning any result.
                finish();
            }

        });
    }

    @Override
    public void onClick(View view) {
        ClickDispatcher.dispatch(this, view);
    }
}
