/*
 * Launch screen: it goes full screen, reads an optional source extra, and after one second checks
 * whether the user has accepted the agreement. On first launch it shows a consent dialog that
 * cannot be dismissed by tapping outside. Declining exits the process, while accepting stores the
 * agree_agreement flag and enters the main screen. enterMain initialises the ad SDK, forwards the
 * source to MainActivity, starts push and finishes the splash.
 */
package com.fenvonix.fastprint.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import app.dialog.AgreementDialog;

import app.util.SpUtils;

import com.beizi.fusion.BeiZis;
import com.igexin.sdk.PushManager;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.constant.API;

public class SplashActivity extends FragmentActivity {
    public String source;

    /**
     * Triggered by the dialog's confirm listener, so the privacy page opens on top while the
     * consent dialog stays up.
     */
    private void openPrivacyPolicy() {
        Bundle bundle = new Bundle();
        bundle.putString("url", API.PRIVACY_AGREEMENT);
        bundle.putString("title", "隐私协议");
        Intent intent = new Intent(this, CommonWebViewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void checkAgreement() {
        try {
            // The check runs one second after onCreate, so the activity may already be finishing
            // or destroyed; in that case it returns without showing a dialog.
            if (isFinishing() || isDestroyed())
                return;
            if (SpUtils.getDefault().getBoolean("agree_agreement")) {
                enterMain();
            } else {
                AgreementDialog dialog = new AgreementDialog(this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setDefaultContent().setLeftText("不同意").setRightText("同意并继续")
                        .setConfirmListener(this::openPrivacyPolicy).setListener(new AgreementDialog.ButtonListener() {
                            @Override
                            public void onLeftClick() {
                                dialog.dismiss();
                                // Declining ends the whole process, so nothing past the splash
                                // runs without consent.
                                System.exit(0);
                            }

                            @Override
                            public void onRightClick() {
                                // The flag is saved before entering, so later launches skip the
                                // dialog and go straight to enterMain.
                                SpUtils.getDefault().putBoolean("agree_agreement", true);
                                dialog.dismiss();
                                enterMain();
                            }
                        }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void enterMain() {
        BeiZis.init(this, "YOUR_BEIZI_APP_ID");
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // Only the exact value WE_XIN_APPLICATION is forwarded, under the same extra key it
        // arrived with.
        if(!TextUtils.isEmpty(source)&&source.equals("WE_XIN_APPLICATION")){
            Bundle bundle = new Bundle();
            bundle.putString("we_xin_application", "WE_XIN_APPLICATION");
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // Push is initialised only on the path that enters the main screen, which always follows
        // consent.
        PushManager.getInstance().initialize(getApplicationContext());
        finish();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        setFullScreen();

        // source stays null when there are no extras and defaults to an empty string when the key
        // is missing; the isEmpty check in enterMain covers both cases.
        if(getIntent().getExtras()!= null)
            source = getIntent().getExtras().getString("we_xin_application", "");
        new Handler().postDelayed(this::checkAgreement, 1000);
    }

    //适配刘海屏
    public final void setFullScreen() {
        // Applies only on Android P and above: it hides the status bar, makes it translucent, and
        // lets layout extend into the short-edge display cutout; older versions are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }
}
