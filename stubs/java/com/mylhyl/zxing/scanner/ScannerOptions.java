package com.mylhyl.zxing.scanner;

/**
 * Stand-in for the zxing scanner library's options (not served by any registry here): only the
 * builder members this app calls. It keeps the look of the scan frame for a scanner view.
 */
public class ScannerOptions {

    public int frameCornerColor;
    public int laserLineColor;
    public String tipText;
    public float tipTextSize;
    public int tipTextColor;

    public static class Builder {

        public final ScannerOptions options = new ScannerOptions();

        public Builder setFrameCornerColor(int color) {
            options.frameCornerColor = color;
            return this;
        }

        public Builder setLaserLineColor(int color) {
            options.laserLineColor = color;
            return this;
        }

        public Builder setTipText(String text) {
            options.tipText = text;
            return this;
        }

        public Builder setTipTextSize(float size) {
            options.tipTextSize = size;
            return this;
        }

        public Builder setTipTextColor(int color) {
            options.tipTextColor = color;
            return this;
        }
    }
}
