/*
 * Supplies the view the toast library shows: a single TextView that is itself the whole toast,
 * sized and styled in code from the density of the context passed in.
 */
package helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.hjq.toast.config.IToastStyle;

/**
 * The app's toast: white text on a dark rounded box.
 */
public class ToastStyle implements IToastStyle {

    public final Context context;

    public ToastStyle(Context context) {
        this.context = context;
    }

    @Override
    public View createView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView text = new TextView(context);
        // The platform message id marks this TextView as the one holding the message.
        text.setId(android.R.id.message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(14);
        text.setGravity(Gravity.CENTER);
        text.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
        GradientDrawable background = new GradientDrawable();
        // ARGB with alpha 0xCC, about 80% opaque black; corners are 8dp, e.g. 24 px at density 3.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        text.setBackground(background);
        return text;
    }
}
