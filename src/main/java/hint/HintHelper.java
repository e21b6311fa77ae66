/*
 * Static entry points that turn one page's HintView into a call on its HintLayout. Everything ends
 * in four operations: show with an icon, text and optional click listener; showRes, which first
 * resolves resource ids; showLoading; and hide. The other methods are alternative names, and
 * overloads on one name are told apart only by their arguments: Drawable and text, two ids with a
 * listener, or a single id.
 */
package hint;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fenvonix.lib_base.status.HintLayout;

/**
 * Shows and hides the hint of a HintView page through its HintLayout. Resource ids of 0 leave
 * the icon or the text out.
 */
public final class HintHelper {

    /**
     * Texts for the empty, retry and loading states, shown as they stand with no resource lookup.
     */
    public static final String EMPTY_TEXT = "暂无数据";
    public static final String RETRY_TEXT = "网络异常，点击重试";
    public static final String LOADING_TEXT = "加载中...";

    private HintHelper() {
    }

    /**
     * Every path goes through getHintLayout, so the page's HintLayout must exist before any hint
     * method is called.
     */
    public static void show(HintView view, Drawable icon, CharSequence text, View.OnClickListener listener) {
        view.getHintLayout().show(icon, text, listener);
    }

    /**
     * Ids are resolved through the layout's own context; for example (0, textId, listener) gives a
     * text-only hint that still responds to taps.
     */
    public static void showRes(HintView view, int iconRes, int textRes, View.OnClickListener listener) {
        Context context = view.getHintLayout().getContext();
        show(view, iconRes == 0 ? null : ContextCompat.getDrawable(context, iconRes),
                textRes == 0 ? "" : context.getString(textRes), listener);
    }

    /**
     * No listener, so the empty hint is not tappable; showHintWithListener gives the same look
     * with a tap handler.
     */
    public static void showEmpty(HintView view) {
        show(view, emptyIcon(view), EMPTY_TEXT, null);
    }

    /**
     * The platform alert icon with RETRY_TEXT; the whole hint area, not a separate button,
     * receives the tap.
     */
    public static void showRetry(HintView view, View.OnClickListener listener) {
        show(view, ContextCompat.getDrawable(view.getHintLayout().getContext(), android.R.drawable.ic_dialog_alert),
                RETRY_TEXT, listener);
    }

    /**
     * Shows the spinner and LOADING_TEXT with no icon and no tap handling.
     */
    public static void showLoading(HintView view) {
        view.getHintLayout().showLoading(LOADING_TEXT);
    }

    /**
     * Only hides the hint; showing the content is left to the page.
     */
    public static void hide(HintView view) {
        view.getHintLayout().hide();
    }

    /**
     * The platform info icon, shared by every empty-style hint.
     */
    static Drawable emptyIcon(HintView view) {
        return ContextCompat.getDrawable(view.getHintLayout().getContext(), android.R.drawable.ic_dialog_info);
    }

    // The names the pages use for the same few things.

    public static void showContent(HintView view) {
        hide(view);
    }

    public static void showComplete(HintView view) {
        hide(view);
    }

    public static void clearHint(HintView view) {
        hide(view);
    }

    public static void hideEmptyView(HintView view) {
        hide(view);
    }

    public static void hideHintLayout(HintView view) {
        hide(view);
    }

    /**
     * Ends a loading state by hiding the whole hint, like every other hide name; it does not bring
     * back an earlier empty or error hint.
     */
    public static void hideLoading(HintView view) {
        hide(view);
    }

    public static void showLoadingLayout(HintView view) {
        showLoading(view);
    }

    public static void showLoadingView(HintView view) {
        showLoading(view);
    }

    public static void showEmptyView(HintView view) {
        showEmpty(view);
    }

    /**
     * With no further arguments showHint means the empty hint; the overloads taking an id or a
     * Drawable show other hints.
     */
    public static void showHint(HintView view) {
        showEmpty(view);
    }

    /**
     * The empty look plus a tap listener, e.g. an empty list that reloads when touched.
     */
    public static void showHintWithListener(HintView view, View.OnClickListener listener) {
        show(view, emptyIcon(view), EMPTY_TEXT, listener);
    }

    public static void showErrorWithRetry(HintView view, View.OnClickListener listener) {
        showRetry(view, listener);
    }

    public static void showRetryButton(HintView view, View.OnClickListener listener) {
        showRetry(view, listener);
    }

    public static void showRetryView(HintView view, View.OnClickListener listener) {
        showRetry(view, listener);
    }

    /**
     * The Drawable-and-text forms pass their arguments through untouched; a null icon is hidden
     * and a null listener leaves the hint untappable.
     */
    public static void showHint(HintView view, Drawable icon, CharSequence text, View.OnClickListener listener) {
        show(view, icon, text, listener);
    }

    public static void showHintWithAction(HintView view, Drawable icon, CharSequence text, View.OnClickListener listener) {
        show(view, icon, text, listener);
    }

    public static void showHintView(HintView view, Drawable icon, CharSequence text, View.OnClickListener listener) {
        show(view, icon, text, listener);
    }

    public static void showHintLayout(HintView view, Drawable icon, CharSequence text, View.OnClickListener listener) {
        show(view, icon, text, listener);
    }

    public static void showLayout(HintView view, Drawable icon, CharSequence text, View.OnClickListener listener) {
        show(view, icon, text, listener);
    }

    public static void showWithAction(HintView view, Drawable icon, CharSequence text, View.OnClickListener listener) {
        show(view, icon, text, listener);
    }

    /**
     * The two-id forms all go through showRes, so an id of 0 behaves the same in each.
     */
    public static void showHintWithAction(HintView view, int iconRes, int textRes, View.OnClickListener listener) {
        showRes(view, iconRes, textRes, listener);
    }

    public static void showHintAction(HintView view, int iconRes, int textRes, View.OnClickListener listener) {
        showRes(view, iconRes, textRes, listener);
    }

    public static void showHintButton(HintView view, int iconRes, int textRes, View.OnClickListener listener) {
        showRes(view, iconRes, textRes, listener);
    }

    public static void showHintResources(HintView view, int iconRes, int textRes, View.OnClickListener listener) {
        showRes(view, iconRes, textRes, listener);
    }

    public static void showHintWithButton(HintView view, int iconRes, int textRes, View.OnClickListener listener) {
        showRes(view, iconRes, textRes, listener);
    }

    public static void showLayout(HintView view, int iconRes, int textRes, View.OnClickListener listener) {
        showRes(view, iconRes, textRes, listener);
    }

    public static void showErrorView(HintView view, int iconRes, int textRes, View.OnClickListener listener) {
        showRes(view, iconRes, textRes, listener);
    }

    public static void showErrorHint(HintView view, int iconRes, int textRes, View.OnClickListener listener) {
        showRes(view, iconRes, textRes, listener);
    }

    public static void showWithButton(HintView view, int iconRes, int textRes, View.OnClickListener listener) {
        showRes(view, iconRes, textRes, listener);
    }

    /**
     * Unlike showRes, a text id of 0 is not read as none here, since getString needs a real id;
     * the icon is always the empty one.
     */
    public static void showHintText(HintView view, int textRes) {
        show(view, emptyIcon(view), view.getHintLayout().getContext().getString(textRes), null);
    }

    public static void showHintRes(HintView view, int textRes) {
        showHintText(view, textRes);
    }

    public static void showHintResource(HintView view, int textRes) {
        showHintText(view, textRes);
    }

    public static void showHintMessage(HintView view, int textRes) {
        showHintText(view, textRes);
    }

    public static void showResource(HintView view, int textRes) {
        showHintText(view, textRes);
    }

    public static void showStatus(HintView view, int textRes) {
        showHintText(view, textRes);
    }

    /**
     * Takes an icon id, not a text id, and always pairs it with EMPTY_TEXT; the id must name a
     * real drawable.
     */
    public static void showHintImage(HintView view, int iconRes) {
        show(view, ContextCompat.getDrawable(view.getHintLayout().getContext(), iconRes), EMPTY_TEXT, null);
    }

    /**
     * Forwards an icon id, as do showEmpty(view, int) and showHint(view, int) below.
     */
    public static void showMessage(HintView view, int iconRes) {
        showHintImage(view, iconRes);
    }

    public static void showEmpty(HintView view, int iconRes) {
        showHintImage(view, iconRes);
    }

    public static void showHint(HintView view, int iconRes) {
        showHintImage(view, iconRes);
    }
}
