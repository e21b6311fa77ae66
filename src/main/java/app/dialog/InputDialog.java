/*
 * A single-field text dialog with a title and left and right buttons, configured through chained
 * setters. Both buttons report through InputListener without closing the dialog or passing the
 * text, so the listener reads getInputText itself. showKeyboard combines the steps that
 * requestInputFocus and showSoftInput perform separately.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseDialog;
import com.fenvonix.fastprint.R;

public class InputDialog extends BaseDialog implements View.OnClickListener {

    public EditText input;
    public TextView leftButton,rightButton,titleView;
    public InputListener listener;

    public InputDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_input;
    }

    @Override
    public void initViews(Context context) {
        input  = findViewById(R.id.editText);
        leftButton  = findViewById(R.id.left_button);
        rightButton  = findViewById(R.id.right_button);
        titleView  = findViewById(R.id.title_view);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Returns the field's current text.
     */
    public String getInputText() {
        return input.getText().toString();
    }

    public void selectAll(){
        // Selects from 0 to the current length; on empty text this just places the cursor at 0.
        input.setSelection(0, input.getText().length());
    }

    /**
     * 调出软键盘
     */
    public void showKeyboard() {
       // Focus is requested first, since showSoftInput acts on the view that is to receive input.
       input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard with neither the implicit nor the forced option.
        imm.showSoftInput(input, 0);
    }

    public void requestInputFocus() {
        input.requestFocus();
    }

    public void showSoftInput() {
        // Unlike showKeyboard, this does not request focus, so requestInputFocus is expected to
        // run before it.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, 0);
    }

    public InputDialog setInputText(String s) {
       input.setText(s);
        return this;
    }

    public InputDialog setInputHint(String s) {
       input.setHint(s);
        return this;
    }
    public InputDialog setListener(InputListener listener) {
        this.listener = listener;
        return this;
    }

    public InputDialog setTitle(String s) {
        titleView.setText(s);
        return this;
    }

    public InputDialog setLeftText(String s) {
        leftButton.setText(s);
        return this;
    }

    public InputDialog setRightText(String s) {
        rightButton.setText(s);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Clicks only notify the listener; closing the dialog is left to the listener.
        if (v.getId() == R.id.left_button) {
            if (listener != null) listener.onLeftClick();
        } else if (v.getId() == R.id.right_button) {
            if (listener != null) listener.onRightClick();
        }
    }

    public interface InputListener {
        void onLeftClick();
        void onRightClick();
    }
}
