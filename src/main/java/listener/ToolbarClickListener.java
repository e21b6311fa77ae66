/*
 * Turns each toolbar click into calls on no-op hooks that a screen overrides: a left-icon click
 * runs all four back hooks in order, a left-text click runs only onLeftClick, a right-icon click
 * runs onRightClick then toolBarRight, and the second right icon and the right text both go
 * through onRightSecondClick.
 */
package listener;

/**
 * Clicks on MyToolbar. MyToolbar reports which view was clicked; the screens override the
 * callback that fits them (the left icon is the back button, the right icon or text the action).
 */
public abstract class ToolbarClickListener {

    public void onLeftIconClick() {
        onLeftClick();
        onBackClick();
        onIconBackClick();
        toolBarBack();
    }

    public void onLeftTextClick() {
        onLeftClick();
    }

    public void onRightIconClick() {
        onRightClick();
        toolBarRight();
    }

    public void onSecondRightIconClick() {
        onRightSecondClick();
    }

    public void onRightTextClick() {
        onRightSecondClick();
    }

    public void onLeftClick() {
    }

    public void onBackClick() {
    }

    public void onIconBackClick() {
    }

    public void toolBarBack() {
    }

    public void onRightClick() {
    }

    public void toolBarRight() {
    }

    /**
     * The right text's action; a screen that has none of its own takes the right action.
     */
    public void onRightSecondClick() {
        onRightClick();
        toolBarRight();
    }
}
