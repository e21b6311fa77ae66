/*
 * Lets a page get every hint state by implementing only getHintLayout; each default method
 * forwards this page to the HintHelper method of the same name, except showEmptyState and
 * hideHint, which call showEmpty and hide. Overloads split by argument type: Drawable and text,
 * two resource ids with a listener, or one id.
 */
package hint;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.fenvonix.lib_base.status.HintLayout;

/**
 * A page with a HintLayout: empty, error, loading and content states. Each state has the names
 * the pages call it by; all go through HintHelper.
 */
public interface HintView {

    /**
     * Called afresh on every hint call, so it should return the same non-null layout each time.
     */
    HintLayout getHintLayout();

    /**
     * Passes the icon, text and listener straight to the layout; a null listener leaves the hint
     * untappable.
     */
    default void showHint(Drawable icon, CharSequence text, View.OnClickListener listener) {
        HintHelper.showHint(this, icon, text, listener);
    }

    /**
     * The id is an icon, shown with EMPTY_TEXT; it does not follow the rule that 0 means none.
     */
    default void showHint(int iconRes) {
        HintHelper.showHint(this, iconRes);
    }

    /**
     * Both ids go through HintHelper.showRes, so 0 leaves the icon or the text out.
     */
    default void showHintWithAction(int iconRes, int textRes, View.OnClickListener listener) {
        HintHelper.showHintWithAction(this, iconRes, textRes, listener);
    }

    default void showHintWithAction(Drawable icon, CharSequence text, View.OnClickListener listener) {
        HintHelper.showHintWithAction(this, icon, text, listener);
    }

    default void showHintView(Drawable icon, CharSequence text, View.OnClickListener listener) {
        HintHelper.showHintView(this, icon, text, listener);
    }

    /**
     * The id is text, shown beside the empty icon; 0 is not accepted here.
     */
    default void showHintText(int textRes) {
        HintHelper.showHintText(this, textRes);
    }

    default void showLayout(int iconRes, int textRes, View.OnClickListener listener) {
        HintHelper.showLayout(this, iconRes, textRes, listener);
    }

    default void showLayout(Drawable icon, CharSequence text, View.OnClickListener listener) {
        HintHelper.showLayout(this, icon, text, listener);
    }

    /**
     * Hides the hint and nothing more; showComplete, hideLoading, hideEmptyView, hideHintLayout
     * and hideHint do the same.
     */
    default void showContent() {
        HintHelper.showContent(this);
    }

    /**
     * Spinner with the loading text, the same as showLoadingView.
     */
    default void showLoading() {
        HintHelper.showLoading(this);
    }

    default void showHintAction(int iconRes, int textRes, View.OnClickListener listener) {
        HintHelper.showHintAction(this, iconRes, textRes, listener);
    }

    default void showComplete() {
        HintHelper.showComplete(this);
    }

    default void showHintButton(int iconRes, int textRes, View.OnClickListener listener) {
        HintHelper.showHintButton(this, iconRes, textRes, listener);
    }

    default void showHintResource(int textRes) {
        HintHelper.showHintResource(this, textRes);
    }

    default void showHintWithButton(int iconRes, int textRes, View.OnClickListener listener) {
        HintHelper.showHintWithButton(this, iconRes, textRes, listener);
    }

    default void showStatus(int textRes) {
        HintHelper.showStatus(this, textRes);
    }

    default void showHintImage(int iconRes) {
        HintHelper.showHintImage(this, iconRes);
    }

    default void hideEmptyView() {
        HintHelper.hideEmptyView(this);
    }

    /**
     * Takes an icon id, as showHintImage and showEmpty(int) do; the text is always EMPTY_TEXT.
     */
    default void showMessage(int iconRes) {
        HintHelper.showMessage(this, iconRes);
    }

    default void showHintResources(int iconRes, int textRes, View.OnClickListener listener) {
        HintHelper.showHintResources(this, iconRes, textRes, listener);
    }

    default void showHintLayout(Drawable icon, CharSequence text, View.OnClickListener listener) {
        HintHelper.showHintLayout(this, icon, text, listener);
    }

    default void hideLoading() {
        HintHelper.hideLoading(this);
    }

    default void showHintMessage(int textRes) {
        HintHelper.showHintMessage(this, textRes);
    }

    default void showErrorView(int iconRes, int textRes, View.OnClickListener listener) {
        HintHelper.showErrorView(this, iconRes, textRes, listener);
    }

    default void showHintRes(int textRes) {
        HintHelper.showHintRes(this, textRes);
    }

    default void showLoadingView() {
        HintHelper.showLoadingView(this);
    }

    default void hideHintLayout() {
        HintHelper.hideHintLayout(this);
    }

    default void showEmpty(int iconRes) {
        HintHelper.showEmpty(this, iconRes);
    }

    default void showErrorHint(int iconRes, int textRes, View.OnClickListener listener) {
        HintHelper.showErrorHint(this, iconRes, textRes, listener);
    }

    /**
     * The listener runs on a tap anywhere on the hint area, e.g. to start loading the page again.
     */
    default void showRetry(View.OnClickListener listener) {
        HintHelper.showRetry(this, listener);
    }

    /**
     * No listener: showEmpty, showEmptyView and showEmptyState all give an untappable empty hint.
     */
    default void showEmpty() {
        HintHelper.showEmpty(this);
    }

    default void showEmptyView() {
        HintHelper.showEmptyView(this);
    }

    default void showEmptyState() {
        HintHelper.showEmpty(this);
    }

    default void hideHint() {
        HintHelper.hide(this);
    }

    /**
     * The user asked to load the page again; pages that can reload override it.
     */
    default void onRefreshRequested() {
    }
}
