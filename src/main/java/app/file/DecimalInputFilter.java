/*
 * Checks each edit by building the text it would produce and refusing any edit whose result breaks
 * the amount pattern.
 */
package app.file;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an amount field take digits and one decimal point with at most two digits after it.
 */
public class DecimalInputFilter implements InputFilter {

    private static final int DECIMALS = 2;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        // For example, '12.3' plus '4' gives '12.34' and passes; a further '5' gives '12.345',
        // which is refused by returning the replaced text unchanged. Empty text and '.' still
        // match, and returning null keeps an edit as typed.
        if (!result.matches("\\d*(\\.\\d{0," + DECIMALS + "})?")) {
            return dest.subSequence(dstart, dend);
        }
        return null;
    }
}
