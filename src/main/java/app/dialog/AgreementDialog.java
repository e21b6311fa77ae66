/*
 * Builds a two-button consent dialog on BaseDialog. getLayoutId supplies the layout, and initViews
 * finds the message view and both buttons and sends their clicks to onClick. The chained setters
 * then fill in text and listeners. The buttons report through ButtonListener, while a link span
 * inside the message reports through ConfirmListener. The setters write to views that initViews
 * looks up, so they depend on initViews having run first.
 */
package app.dialog;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import base.BaseDialog;
import com.fenvonix.fastprint.R;

public class AgreementDialog extends BaseDialog implements View.OnClickListener {

    /**
     * All three are found by id in initViews and stay null until then.
     */
    public TextView contentText, leftButton, rightButton;

    /**
     * Receives button presses; when it is null, clicks do nothing.
     */
    public ButtonListener listener;

    /**
     * Notified only when the link span in the message is tapped, never by the two buttons.
     */
    public ConfirmListener confirmListener;

    public AgreementDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_both_button;
    }

    @Override
    public void initViews(Context context) {
        contentText = findViewById(R.id.content_text);
        leftButton = findViewById(R.id.left_button);
        rightButton = findViewById(R.id.right_button);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public AgreementDialog setTitle(String title) {
        // setText replaces anything shown before, including content that setContentWithLink
        // appended.
        contentText.setText(title);
        return this;
    }

    public AgreementDialog setMessage(String message) {
        // Message and title share the one text view, so whichever of setTitle or setMessage runs
        // last decides what is shown.
        return setTitle(message);
    }

    public AgreementDialog setCancelText(String s) {
        // Cancel maps to the left button.
        return setLeftText(s);
    }

    public AgreementDialog setConfirmText(String s) {
        // Confirm maps to the right button.
        return setRightText(s);
    }

    public AgreementDialog setDefaultContent(){
        String content = ("欢迎使用晨星文档通，您在使用时，需要连接网络数据或者WLAN网络，产生的流量费用请咨询当地运营商。我们非常重视您的隐私保护和个人信息保护。在您使用晨星文档通服务前，请认真阅读《隐私协议》全部条款，您同意并接受全部条款后再开始使用我们的服务。");
        // The fixed span offsets in setContentWithLink depend on where the bracketed agreement
        // title sits in this string, so editing the text means moving those offsets too.
        return setContentWithLink(content);
    }

    public AgreementDialog setContentWithLink(String content) {
        // Marks characters 87 up to 93 (end excluded) as a link, coloured purple_500 and
        // underlined. A tap calls confirmListener when one is set. Content shorter than 93
        // characters makes setSpan throw, so any caller other than setDefaultContent must keep the
        // same layout.
        SpannableString spannableString = new SpannableString(content);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(confirmListener!=null){
                    confirmListener.onConfirm();
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // The super call keeps the default link styling, and the colour and underline are
                // then forced on top of it.
                super.updateDrawState(ds);
                ds.setColor(getContext().getResources().getColor(R.color.purple_500));
                ds.setUnderlineText(true);
            }
        };
        // 87..93 为默认文案中《隐私协议》的位置
        spannableString.setSpan(clickableSpan, 87, 93, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append adds to the current text instead of replacing it, so calling this method twice
        // shows the content twice.
        contentText.append(spannableString);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    @Override
    public void onClick(View v) {
        // An exception thrown by a listener is caught and printed, so it does not escape the click
        // handler.
        try {
            if (v.getId() == R.id.left_button) {
                if (listener != null) listener.onLeftClick();
            } else if (v.getId() == R.id.right_button) {
                if (listener != null) listener.onRightClick();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public AgreementDialog setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public AgreementDialog setListener(ButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public AgreementDialog setLeftText(String s) {
        leftButton.setText(s);
        return this;
    }

    public AgreementDialog setRightText(String s) {
        rightButton.setText(s);
        return this;
    }

    public interface ButtonListener {
        void onLeftClick();
        void onRightClick();
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
