/*
 * Builds a title bar from an inflated layout with left, right and second-right icons, left and
 * right text, and a title, and offers chained setters that each return the same bar. Showing left
 * or right text hides the icon on that side, and the matching show or reset method brings the icon
 * back. Taps on the five side views all go to one onClick, which checks the user's login state and
 * then forwards the tap to the listener set with setListener.
 */
package com.fenvonix.fastprint.widget.toolbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.UserStatus;

import app.util.DimenUtil;
import app.util.StatusBarUtil;

import toast.ToastUtils;

import listener.ToolbarClickListener;

/**
 * 工具栏
 */
public class MyToolbar extends RelativeLayout implements View.OnClickListener {

    /**
     * Both shorter constructors chain to the three-argument one, so every construction path
     * inflates the layout and binds the views.
     */
    public MyToolbar(Context context) {
        this(context, null);
    }

    // 页面左侧图标
    public ImageView leftIcon;

    // 页面右侧第一个图标
    public ImageView rightIcon;

    // 页面右侧第二个图标
    public ImageView rightSecondIcon;

    // 页面左侧文字
    public TextView leftText;

    // 页面右侧文字
    public TextView rightText;

    // 页面标题
    public TextView title;

    /**
     * May stay null. onClick then drops allowed taps silently, but the logged-out toast still
     * shows.
     */
    public ToolbarClickListener listener;

    /**
     * The status-bar height is added twice: as top padding and again on top of the bar height.
     * The bar height is the toolbar dimen resource (0x7f040000) in pixels.
     * This keeps the icons below the status bar. getLayoutParams() is only non-null once the view
     * has a parent, so call this after inflation. color is a color resource id, not an ARGB value.
     */
    public MyToolbar setBarBackground(int color) {
        Log.i("test","actionBarSize:"+ getResources().getDimensionPixelSize((int) 2.1309686E9f));
        setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
        getLayoutParams().height = StatusBarUtil.getStatusBarHeight(getContext()) + getResources().getDimensionPixelSize((int) 2.1309686E9f);
        setBackgroundColor(getResources().getColor(color));
        return this;
    }

    public MyToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the layout's children become children of this bar. initViews
        // must run after this, because findViewById only searches those children.
        LayoutInflater.from(getContext()).inflate(R.layout.my_toobar, this, true);
        initViews();
    }

    public MyToolbar setDefaultBarColor() {
        return setBarBackground(R.color.white);
    }

    /**
     * The title gets no click listener, so taps on it never reach onClick. Because the constructor
     * calls this, the view fields are set once construction finishes, as long as the layout holds
     * every id.
     */
    public final void initViews() {
        leftIcon = findViewById(R.id.left_icon);
        rightIcon = findViewById(R.id.right_icon);
        rightSecondIcon = findViewById(R.id.right_icon_second);
        leftText = findViewById(R.id.left_text);
        rightText = findViewById(R.id.right_text);
        title = findViewById(R.id.title);

        leftIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        rightSecondIcon.setOnClickListener(this);
        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    /**
     * res is a drawable resource id. The left text's visibility is left alone, so call
     * hideLeftText if text was shown earlier.
     */
    public MyToolbar showLeftIcon(int res) {
        leftIcon.setVisibility(VISIBLE);
        leftIcon.setImageResource(res);
        return this;
    }

    public MyToolbar hideLeftText() {
        leftText.setVisibility(GONE);
        return this;
    }

    public MyToolbar hideRightIcon() {
        rightIcon.setVisibility(GONE);
        return this;
    }

    public MyToolbar hideRightText() {
        rightText.setVisibility(GONE);
        return this;
    }

    public MyToolbar hideSecondRightIcon() {
        rightSecondIcon.setVisibility(GONE);
        return this;
    }

    /**
     * color is a color resource id. Null or empty text changes nothing, so the left icon stays as
     * it was; otherwise the text takes the icon's place.
     */
    public MyToolbar showLeftText(String text, int color) {
        if (!TextUtils.isEmpty(text)) {
            leftIcon.setVisibility(GONE);
            leftText.setVisibility(VISIBLE);
            leftText.setText(text);
            leftText.setTextColor(getResources().getColor(color));
        }
        return this;
    }

    public MyToolbar showRightText(String text, int color) {
        if (!TextUtils.isEmpty(text)) {
            rightIcon.setVisibility(GONE);
            rightText.setVisibility(VISIBLE);
            rightText.setText(text);
            rightText.setTextColor(getResources().getColor(color));
        }
        return this;
    }

    /**
     * An empty title leaves the previous title and its visibility as they were; use clearTitle to
     * blank it.
     */
    public MyToolbar showTitle(String titleStr, int color) {
        if (!TextUtils.isEmpty(titleStr)) {
            title.setVisibility(VISIBLE);
            title.setText(titleStr);
            title.setTextColor(getResources().getColor(color));
        }
        return this;
    }

    /**
     * Only empties the text; the title view keeps its visibility.
     */
    public MyToolbar clearTitle() {
        title.setText("");
        return this;
    }

    /**
     * Same as showTitle with black text.
     */
    public MyToolbar setTitle(String titleStr) {
        return showTitle(titleStr, R.color.black);
    }

    /**
     * Begins a chain of settings on this bar; build() ends it.
     */
    public MyToolbar builder() {
        return this;
    }

    /**
     * Applies nothing. It returns the same bar so a chain can end on it.
     */
    public MyToolbar build() {
        return this;
    }

    public MyToolbar setRightText(String text) {
        return showRightText(text, R.color.black);
    }

    /**
     * Same as showRightText with the same arguments.
     */
    public MyToolbar setRightText(String text, int color) {
        return showRightText(text, color);
    }

    /**
     * Always sets the "more" drawable, which replaces any earlier right icon image, and hides the
     * right text that shares this side.
     */
    public MyToolbar showRightIcon() {
        rightIcon.setImageResource(R.drawable.more);
        rightText.setVisibility(GONE);
        rightIcon.setVisibility(VISIBLE);
        return this;
    }

    /**
     * Only changes visibility; the image is whatever the inflated layout gives it.
     */
    public MyToolbar showSecondRightIcon() {
        rightSecondIcon.setVisibility(VISIBLE);
        return this;
    }

    /**
     * Reverses showLeftText by hiding the text and showing the icon again with the image it last
     * had.
     */
    public MyToolbar resetLeftIcon() {
        leftText.setVisibility(GONE);
        leftIcon.setVisibility(VISIBLE);
        return this;
    }

    /**
     * TextView.setTextSize(float) reads the value as scaled pixels, so 16 means 16sp.
     */
    public MyToolbar setRightTextSize(int size) {
        rightText.setTextSize(size);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Left-side taps always pass. Other taps pass only when the state is not NOT_LOGGED_IN.
        // For example, a logged-out tap on the right text fails both tests and shows the toast
        // instead of calling onRightTextClick.
        if (UserStatus.getInstance().getMyState() != MyState.NOT_LOGGED_IN || v.getId() == R.id.left_icon || v.getId() == R.id.left_text) {
            int id = v.getId();
            if (id == R.id.left_icon) {
                if (listener != null) {
                    listener.onLeftIconClick();
                }
            } else if (id == R.id.left_text) {
                if (listener != null) {
                    listener.onLeftTextClick();
                }
            } else if (id == R.id.right_text) {
                if (listener != null) {
                    listener.onRightTextClick();
                }
            } else if (id == R.id.right_icon) {
                if (listener != null) {
                    listener.onRightIconClick();
                }
            } else if (id == R.id.right_icon_second) {
                if (listener != null) {
                    listener.onSecondRightIconClick();
                }
            }
        } else {
            // The listener is not called on this path.
            ToastUtils.show(getContext().getString(R.string.user_not_logged_in));
        }
    }

    public void setListener(ToolbarClickListener listener) {
        this.listener = listener;
    }
}
