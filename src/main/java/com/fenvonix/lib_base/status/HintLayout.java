/*
 * A centred column of spinner, icon and text that a page shows in place of its content. show sets
 * every part on each call, so a new hint fully replaces the previous one; showLoading reuses show
 * and then turns the spinner on. The layout starts hidden, and isShow reports only whether it is
 * visible.
 */
package com.fenvonix.lib_base.status;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The page's hint: an icon and a text (empty list, error with retry) or a loading spinner, shown
 * in place of the content; hidden when the content is there.
 */
public class HintLayout extends FrameLayout {

    public final ImageView iconView;
    public final TextView textView;
    public final ProgressBar progressBar;

    public HintLayout(Context context) {
        this(context, null);
    }

    public HintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        iconView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        box.addView(progressBar);
        box.addView(iconView);
        box.addView(textView);
        // The column spans the frame's full width and sits in its vertical centre.
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public void show(Drawable icon, CharSequence text, View.OnClickListener listener) {
        progressBar.setVisibility(GONE);
        // A null icon hides the image view as well as clearing its drawable.
        iconView.setVisibility(icon == null ? GONE : VISIBLE);
        iconView.setImageDrawable(icon);
        textView.setText(text);
        setOnClickListener(listener);
        // setOnClickListener only ever turns clickability on, so this line turns it off when a
        // hint without a listener replaces a retry hint.
        setClickable(listener != null);
        setVisibility(VISIBLE);
    }

    public void showLoading(CharSequence text) {
        show(null, text, null);
        // Must follow show, which always hides the spinner; showLoading passes no listener, so the
        // loading state cannot be tapped.
        progressBar.setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }
}
