/*
 * Browses cloud folders as a stack of FolderFragment2 pages in one container, pushing a new page
 * each time a folder is opened and popping one on back. folderStack mirrors the fragment back
 * stack so the toolbar can reach the page on top. The toolbar cycles that page between normal,
 * multi-select and select-all modes, and ResetToolbarEvent or CancelCheckAllEvent posts drop it
 * back to normal.
 */
package com.fenvonix.fastprint.ui.activity;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.message.CancelCheckAllEvent;
import com.fenvonix.fastprint.bean.message.ResetToolbarEvent;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;

import click.ClickDispatcher;

import app.folder.FolderFragment2;

import java.util.Stack;

import listener.ToolbarClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudFolderActivity extends BaseActivity implements FolderFragment2.FolderClickListener {

    public MyToolbar toolbar;
    public final int modeNormal = 5001;
    public final int modeMultiSelect = 5002;
    public final int modeAllSelect = 5003;
    /**
     * This holds toolbar state only; the codes sent to applyCheckMode are a separate set. For
     * example, entering modeMultiSelect (5002) sends 5001.
     */
    public int mode = modeNormal;
    /**
     * Pushed in step with every fragment added and popped on every back press, so peek() gives the
     * visible folder page.
     */
    public final Stack<FolderFragment2> folderStack = new Stack<>();

    @Override
    public void initData() {
        // Without extras no page is added and folderStack stays empty; only onResetToolbarEvent
        // checks for that before calling peek().
        if (getIntent().getExtras() == null) {
            return;
        }
        FolderFragment2 listFragment = FolderFragment2.newInstance(getIntent().getExtras().getInt("id"));
        // 设置文件夹点击事件监听
        listFragment.setFolderListener(this);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_view, listFragment, "CloudListFragment")
                .addToBackStack("CloudListFragment")
                .commit();
        folderStack.push(listFragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloud_folder;
    }

    @Override
    public void initViews() {
        // Registration must happen before reset events are posted, and it is matched by unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.showLeftText("取消", R.color.font_m_c).resetLeftIcon().setTitle("快点云库").showRightText("多选", R.color.font_m_c).setDefaultBarColor().setListener(new ToolbarClickListener() {

            @Override
            public void onRightClick() {

                // The right icon ends selection: the toolbar goes back to 多选, mode returns to
                // normal, and code 5004 is sent to the top page.
                toolbar.resetLeftIcon().showRightText("多选", R.color.font_m_c);
                mode = modeNormal;
                FolderFragment2 currentFragment = folderStack.peek();
                currentFragment.applyCheckMode(5004);
            }

            @Override
            public void onRightTextClick() {
                FolderFragment2 currentFragment = folderStack.peek();
                // Tapping the right text walks from normal to multi-select, then to select-all,
                // then back to multi-select. Each step relabels the text and sends 5001, 5002 or
                // 5003 respectively.
                if (mode == modeNormal) {
                    toolbar.showLeftText("取消", R.color.font_m_c).showRightText("全选", R.color.font_m_c);
                    mode = modeMultiSelect;
                    currentFragment.applyCheckMode(5001);
                } else if (mode == modeMultiSelect) {
                    toolbar.showRightText("全不选", R.color.font_m_c);
                    mode = modeAllSelect;
                    currentFragment.applyCheckMode(5002);
                } else if (mode == modeAllSelect) {
                    toolbar.showRightText("全选", R.color.font_m_c);
                    mode = modeMultiSelect;
                    currentFragment.applyCheckMode(5003);
                }
            }

            @Override
            public void onLeftClick() {
                // The left text or icon goes through the same back handling as the hardware key.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }

        });

    }

    /** The list reloaded or sent its files to print: the toolbar goes back to 多选. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetToolbarEvent(ResetToolbarEvent event) {
        if (!folderStack.empty()) {
            toolbar.resetLeftIcon().showRightText("多选", R.color.font_m_c);
            mode = modeNormal;
            folderStack.peek().applyCheckMode(5004);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelCheckAllEvent(CancelCheckAllEvent event) {
        // Passing null works because onResetToolbarEvent never reads its argument.
        onResetToolbarEvent(null);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        ClickDispatcher.dispatch(this, view);
    }

    @Override
    public void onFolderOpen(int folderId) {
        // Each opened folder is added over the current page rather than replacing it, so back
        // returns to the parent folder's page as it was.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FolderFragment2 listFragment = FolderFragment2.newInstance(folderId);
        listFragment.setFolderListener(this);
        // The integer from getBackStackEntryCount() is appended to the tag, e.g. "CloudListFragment2" when it returns
        // 2, so nested folders get distinct tags.
        transaction.add(R.id.content_view, listFragment, "CloudListFragment" + getSupportFragmentManager().getBackStackEntryCount())
                .addToBackStack("CloudListFragment")// 将这次事务添加到回退栈
                .commit();
        folderStack.push(listFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // 获取当前回退栈中的 Fragment 数量
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();

            // Example: the root plus two opened folders gives a count of 3, so back pops one; at a
            // count of 1 the activity finishes.
            if (backStackCount > 1) {
                // 如果回退栈中有多个 Fragment，弹出当前的 Fragment，回到上一个
                getSupportFragmentManager().popBackStack();
            } else {
                // 如果回退栈中只有一个 Fragment，说明用户已经处于当前（第一个）Fragment，关闭当前 Activity
                finish(); // 关闭 CloudFolderActivity
            }


            // folderStack is popped in both branches so it keeps matching the fragment back stack;
            // the empty check covers a back press when nothing was added.
            if (!folderStack.empty()) {
                folderStack.pop();
            }
            return true; // 返回 true 表示已经处理了返回按钮的行为
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
}
