/*
 * Plays a video passed in the intent extras, shows its title in the toolbar and an optional cover
 * image, and for most video types shows a bottom bar whose button opens another installed app. The
 * extras carry title, picture, video, type and name, and type decides both whether the bar is
 * shown and which app the button launches. Pause, resume, back and destroy are passed to the
 * player so that playback follows the screen's lifecycle.
 */
package com.fenvonix.fastprint.ui.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import app.file.MapHelper;
import app.util.SpUtils;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.utils.JZMediaExo;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;

import listener.ToolbarClickListener;

import toast.ToastUtils;

public class VideoPlayerActivity extends BaseActivity {
    public JzvdStd videoPlayer;
    public MyToolbar toolbar;
    public LinearLayout bottomLayout;
    public CheckBox agreementCheckBox;
    public AppCompatButton jumpButton;

    /**
     * Type read from the extras. It stays 0 when there are no extras, no type extra or no video
     * URL, since initData returns before setting it in the first and last cases.
     */
    public int videoType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_player;
    }

    @Override
    public void initData() {
        // initData uses the views found in initViews. With no extras it leaves the screen unset
        // and videoType at 0.
        if (getIntent().getExtras() == null) {
            return;
        }
        String title = getIntent().getExtras().getString("title");
        String coverImg = getIntent().getExtras().getString("picture");
        String vUrl = getIntent().getExtras().getString("video"); // 视频地址

        Log.d("VideoPlayerActivity", "视频地址=" + vUrl);

        // The toolbar title and back handler are set only when a title is given.
        if (!TextUtils.isEmpty(title)) {
            toolbar.resetLeftIcon()
                    .setTitle(title).setDefaultBarColor()
                    .setListener(new ToolbarClickListener() {
                        @Override
                        public void onBackClick() {
                            finish();
                        }
                    });
        }
        // A missing URL stops here, so the bottom bar keeps its layout visibility and the button
        // text is left unchanged.
        if (TextUtils.isEmpty(vUrl)) {
            ToastUtils.show("视频地址为空");
            return;
        }
        if (!TextUtils.isEmpty(coverImg)) {
            Glide.with(this).load(coverImg).into(videoPlayer.posterImageView);
        }
        // JZMediaExo is given as the media engine, and the player preloads the video and then
        // starts playback on its own.
        videoPlayer.setUp(vUrl, title, 0, JZMediaExo.class);
        videoPlayer.startPreloading();
        videoPlayer.startVideoAfterPreloading();

        // 展示资源课程相关按钮
        videoType = getIntent().getExtras().getInt("type");
        // Types 1 and 9 hide the bar and the button. Any other value, including 0 when no type
        // extra is present, shows them.
        if (videoType == 1 || videoType == 9) {
            bottomLayout.setVisibility(View.GONE);
            jumpButton.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            jumpButton.setVisibility(View.VISIBLE);
        }
        String buttonText = getIntent().getExtras().getString("name");
        if (!TextUtils.isEmpty(buttonText)) {
            // For a name extra X, the button reads 前往X.
            jumpButton.setText(String.format("前往%s", buttonText));
        }
    }

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        videoPlayer = findViewById(R.id.video_player);
        bottomLayout = findViewById(R.id.ll_bottom_action);
        agreementCheckBox = findViewById(R.id.checkbox);
        jumpButton = findViewById(R.id.btn_jump2App);
        jumpButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // When Jzvd.backPress() returns true, the back press is consumed and the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each type from 2 to 8 first saves a show_course_video flag numbered type minus one, but
        // only when the box is ticked, then launches the app package for that type. For example,
        // type 4 with the box ticked saves show_course_video3. Other types do nothing.
        switch (videoType) {
            case 2: // QQ
                if (agreementCheckBox.isChecked()) {
                    SpUtils.getDefault().putBoolean("show_course_video1", true);
                }
                MapHelper.launchApp(this, "com.tencent.mobileqq");
                break;
            case 3: // 微信
                if (agreementCheckBox.isChecked()) {
                    SpUtils.getDefault().putBoolean("show_course_video2", true);
                }
                MapHelper.launchApp(this, "com.tencent.mm");
                break;
            case 4: // WPS
                if (agreementCheckBox.isChecked()) {
                    SpUtils.getDefault().putBoolean("show_course_video3", true);
                }
                MapHelper.launchApp(this, "cn.wps.moffice_eng");
                break;
            case 5: // 百度网盘
                if (agreementCheckBox.isChecked()) {
                    SpUtils.getDefault().putBoolean("show_course_video4", true);
                }
                MapHelper.launchApp(this, "com.baidu.netdisk");
                break;
            case 6: // 钉钉
                if (agreementCheckBox.isChecked()) {
                    SpUtils.getDefault().putBoolean("show_course_video5", true);
                }
                MapHelper.launchApp(this, "com.alibaba.android.rimet");
                break;
            case 7: // Office
                if (agreementCheckBox.isChecked()) {
                    SpUtils.getDefault().putBoolean("show_course_video6", true);
                }
                MapHelper.launchApp(this, "com.microsoft.office.officehubrow");
                break;
            case 8: // QQ邮箱
                if (agreementCheckBox.isChecked()) {
                    SpUtils.getDefault().putBoolean("show_course_video7", true);
                }
                MapHelper.launchApp(this, "com.tencent.androidqqmail");
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the current player when the screen leaves the foreground, and onResume resumes
        // it.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the player so that playback stops once the screen is destroyed.
        videoPlayer.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        Jzvd.goOnPlayOnResume();
    }

}
