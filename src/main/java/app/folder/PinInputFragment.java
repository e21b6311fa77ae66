/*
 * Collects the four-character login code on the PIN page and mirrors it in four boxes. Keys from
 * the custom keyboard are appended to the code string held on CodeLoginActivity, and reaching four
 * characters calls submitLogin. drawPinBoxes redraws every box from that shared string after each
 * change. onResume shows the number stored by the phone page.
 */
package app.folder;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseFragment;
import com.fenvonix.fastprint.ui.activity.CodeLoginActivity;
import com.fenvonix.fastprint.ui.activity.MainActivity;
import com.fenvonix.fastprint.widget.KeyboardLayout;
import com.zhy.http.okhttp.OkHttpUtils;

public class PinInputFragment extends BaseFragment<MainActivity> {
    public TextView countdownView;
    public TextView phoneTipView;
    public LinearLayout pinBoxes;
    public EditText pinEdit;

    /** 持有 phone / code 共享状态 */
    public CodeLoginActivity loginActivity;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pin_input;
    }

    @Override
    public void initView() {
        countdownView = findViewById(R.id.count_down);
        phoneTipView = findViewById(R.id.phone_tip);
        pinBoxes = findViewById(R.id.pin_boxes);

        KeyboardLayout keyboardLayout = findViewById(R.id.keyboard_layout);
        keyboardLayout.setOnKeyboardInputListener(new KeyboardLayout.KeyboardInputListener() {
            @Override
            public void onKeyInput(String key) {
                // Input beyond four characters is ignored. Reaching exactly four submits once, and
                // a backspace is needed before another key is taken.
                if (loginActivity.code.length() < 4) {
                    loginActivity.code += key;
                    drawPinBoxes();
                    if (loginActivity.code.length() == 4 && loginActivity != null) {
                        loginActivity.submitLogin();
                    }
                }
            }

            @Override
            public void onBackspace() {
                // Backspace on an empty code does nothing.
                if (loginActivity.code.length() > 0) {
                    loginActivity.code = loginActivity.code.substring(0, loginActivity.code.length() - 1);
                    drawPinBoxes();
                }

            }
        });
    }

    @Override
    public void initData() {
    }

    /**
     * Any value of zero or below clears the label instead of showing a count.
     */
    public void showCountdown(int seconds) {
        if (seconds > 0) {
            if (countdownView != null) {
                countdownView.setText(String.format("%s秒后重新获取", seconds));
            }
        } else {
            if (countdownView != null) {
                countdownView.setText("");
            }
        }
    }

    /**
     * Expects pinBoxes to hold at least four TextView children. For example, with code "12", boxes
     * 0 and 1 show digits and box 2 is highlighted. With four characters, no index matches the
     * length, so no box is highlighted.
     */
    public final void drawPinBoxes() {
        // Update each PIN box text
        for (int i = 0; i < 4; i++) {
            TextView box = (TextView) pinBoxes.getChildAt(i);
            if (i < loginActivity.code.length()) {
                box.setText(loginActivity.code.substring(i, i + 1));
            } else {
                box.setText("");
            }

            // Highlight focused box
            if (i == loginActivity.code.length()) {
                // Current cursor position
                box.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            } else {
                box.setBackgroundColor(getResources().getColor(R.color.color_divider));
            }
        }
    }

    @Override
    public void onDestroy() {
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loginActivity != null) {
            if (phoneTipView != null) {
                // The tip reads loginActivity.phone, so it reflects whatever the phone page stored
                // last.
                phoneTipView.setText("验证码已发送至 +86 " + loginActivity.phone);
            }
            if (pinEdit != null) {
                pinEdit.setText("");
            }
        }
    }
}
