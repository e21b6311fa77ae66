// Stand-in for the UpdateAppUtils library's dialog look (model.UiConfig), not served by any registry
// here: only the setters this app calls.
package model;

/** How the update dialog looks. Unset values keep the system dialog's own look. */
public class UiConfig {

    private String uiType;
    private CharSequence cancelBtnText;
    private Integer cancelBtnTextColor;
    private Integer cancelBtnBgRes;
    private Integer updateBtnBgRes;
    private Float titleTextSize;
    private Integer titleTextColor;

    /** The dialog layout's name; the stand-in has one layout for every type. */
    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    public void setCancelBtnText(CharSequence cancelBtnText) {
        this.cancelBtnText = cancelBtnText;
    }

    public void setCancelBtnTextColor(Integer cancelBtnTextColor) {
        this.cancelBtnTextColor = cancelBtnTextColor;
    }

    /** A drawable resource for the cancel button's background. */
    public void setCancelBtnBgRes(Integer cancelBtnBgRes) {
        this.cancelBtnBgRes = cancelBtnBgRes;
    }

    /** A drawable resource for the update button's background. */
    public void setUpdateBtnBgRes(Integer updateBtnBgRes) {
        this.updateBtnBgRes = updateBtnBgRes;
    }

    /** In sp. */
    public void setTitleTextSize(Float titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public void setTitleTextColor(Integer titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public CharSequence getCancelBtnText() {
        return cancelBtnText;
    }

    public Integer getCancelBtnTextColor() {
        return cancelBtnTextColor;
    }

    public Integer getCancelBtnBgRes() {
        return cancelBtnBgRes;
    }

    public Integer getUpdateBtnBgRes() {
        return updateBtnBgRes;
    }

    public Float getTitleTextSize() {
        return titleTextSize;
    }

    public Integer getTitleTextColor() {
        return titleTextColor;
    }
}
