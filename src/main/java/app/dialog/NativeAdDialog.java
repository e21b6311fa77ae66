/*
 * A two-button dialog with a container that can hold a native ad. loadAd requests an ad through
 * the NativeAd SDK. Once an ad loads, its view goes into adContainer and the dialog passed in is
 * shown. The ad close callbacks and dismiss both empty the container, so no ad view lingers
 * between showings. Button clicks go through ButtonListener, and the setters write to views that
 * initViews looks up.
 */
package app.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beizi.fusion.NativeAd;
import com.beizi.fusion.NativeAdListener;

import base.BaseDialog;
import com.fenvonix.fastprint.R;

/**
 * 可加载原生广告的对话框
 */
public class NativeAdDialog extends BaseDialog implements View.OnClickListener {

    public TextView titleText, leftButton, rightButton;

    public ButtonListener listener;

    /**
     * Found in initViews, and holds the ad view added in onAdLoaded.
     */
    public LinearLayout adContainer;

    public NativeAdDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_ad_both_button;
    }

    @Override
    public void initViews(Context context) {
        titleText = findViewById(R.id.content_text);
        leftButton = findViewById(R.id.left_button);
        rightButton = findViewById(R.id.right_button);
        adContainer = findViewById(R.id.ad_container);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared after the dialog closes, so a later load starts with an empty container.
        if (adContainer != null && adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }
    }

    public NativeAdDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    /**
     * 加载原生广告，加载成功后显示传入的对话框
     */
    public void loadAd(NativeAdDialog dialog) {
        // The passed dialog is shown only from onAdLoaded, so when loading fails nothing appears
        // at all. A null container ends the call before any request is made.
        if (adContainer == null) {
            Log.i("UploadFileFragment", "loadAd: 广告容器为空，不加载广告");
            return;
        }
        //展示原生模板广告
        int expressWidth = 280;
        int expressHeight = 120;
        // The listener callbacks fire as the SDK reports progress. Only onAdLoaded and the two
        // onAdClosed variants change the container; the other callbacks just log.
        NativeAd nativeAd = new NativeAd(getContext(), "YOUR_NATIVE_AD_ID", new NativeAdListener() {
            @Override
            public void onAdLoaded(View view) {
                Log.i("uploadFileFragment", " Native ad onAdLoaded");
                if (adContainer != null) {
                    //如果有其他广告展示先移除
                    if (adContainer.getChildCount() > 0) {
                        adContainer.removeAllViews();
                    }
                    // Forced to VISIBLE so the ad shows whatever visibility the container had
                    // before.
                    adContainer.setVisibility(View.VISIBLE);
                    adContainer.addView(view);
                    // Showing only after the view is attached means the dialog never appears with
                    // an empty ad slot.
                    dialog.show();
                }
            }

            @Override
            public void onAdShown() {
                Log.i("uploadFileFragment", " Native ad onAdShown");

            }

            @Override
            public void onAdFailed(int errorCode) {
                Log.i("uploadFileFragment", " Native ad onAdFailed " + errorCode);

            }

            @Override
            public void onAdClick() {
                Log.i("uploadFileFragment", " Native ad onAdClick");

            }

            @Override
            public void onAdClosed(View view) {
                Log.i("uploadFileFragment", " Native ad onAdClosed with view");

                // On close with a view, the container is cleared, that view with it.
                if (adContainer != null) {
                    //如果有其他广告展示先移除
                    if (adContainer.getChildCount() > 0) {
                        adContainer.removeAllViews();
                    }
                }
            }

            @Override
            public void onAdClosed() {
                Log.i("uploadFileFragment", " Native ad onAdClosed");

                // The close variant without a view clears the container the same way as the
                // variant above.
                if (adContainer != null && adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }
            }
        }, 5000L, 1);
        // Starts the request with the 280 by 120 size set above.
        nativeAd.loadAd(expressWidth, expressHeight);
    }

    @Override
    public void onClick(View v) {
        // An exception thrown by a listener is caught and printed instead of escaping the click
        // handler.
        try {
            if (v.getId() == R.id.left_button) {
                if (listener != null) listener.onLeftClick();
            } else if (v.getId() == R.id.right_button) {
                if (listener != null) listener.onRightClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public NativeAdDialog hideRightButton() {
        // GONE removes the button from layout entirely, leaving only the left button in the row.
        rightButton.setVisibility(View.GONE);
        return this;
    }

    public NativeAdDialog setListener(ButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public NativeAdDialog setLeftText(String s) {
        leftButton.setText(s);
        return this;
    }

    public NativeAdDialog setRightText(String s) {
        rightButton.setText(s);
        return this;
    }

    public interface ButtonListener {
        void onLeftClick();

        void onRightClick();
    }
}
