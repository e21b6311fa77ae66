/*
 * Shows the result of an identity check as a status screen. newInstance stores a status string in
 * the fragment arguments, initView binds the button, icon and reason views, and initData reads the
 * string back to choose the button label, the icon and whether the reason row is shown. A tap on
 * the button reports the stored status to the AuthActionListener, if one is set, so the host
 * decides what happens next. initData uses the view fields assigned in initView, so initView must
 * have run first.
 */
package app.folder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseFragment;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.ui.activity.AuthenticationActivity;

public class IdentityStatusFragment extends BaseFragment<AuthenticationActivity> {
    private static final String PARAM_KEY = "IdentityStatusFragment_param_key";
    public AppCompatButton actionButton;
    public ImageView statusIcon;
    public LinearLayout reasonLayout;
    public TextView reasonText;
    public String status;
    public AuthActionListener listener;

    public interface AuthActionListener {
        void onAction(String authStatus);
    }

    /**
     * Passes the status read in initData, not the view, to the listener. With no listener set, the
     * tap does nothing.
     */
    private void dispatchAction(View view) {
        if (listener != null) {
            listener.onAction(status);
        }
    }

    public static IdentityStatusFragment newInstance(String param) {
        IdentityStatusFragment identityStatusFragment = new IdentityStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_KEY, param);
        identityStatusFragment.setArguments(bundle);
        return identityStatusFragment;
    }

    @Override
    public void initData() {
        if (getArguments() == null) {
            return;
        }
        status = getArguments().getString(PARAM_KEY);
        // Only the three state strings are handled. Any other value leaves the button, icon and
        // reason row as the layout defines them.
        switch (status) {
            case "SUCCESS_STATE":
                actionButton.setText("返回个人中心");
                statusIcon.setBackgroundResource(R.drawable.icon_success);
                reasonLayout.setVisibility(View.GONE);
                break;
            case "FAIL_STATE":
                actionButton.setText("重新认证");
                // An empty cached reason keeps the reason text from the layout, but the reason row
                // is still made visible.
                if (!TextUtils.isEmpty(UserInfoManager.getInstance().getReasons())) {
                    reasonText.setText(UserInfoManager.getInstance().getReasons());
                }
                statusIcon.setBackgroundResource(R.drawable.icon_fail);
                reasonLayout.setVisibility(View.VISIBLE);
                break;
            case "AUTH_ING_STATE":
                actionButton.setText("返回个人中心");
                statusIcon.setBackgroundResource(R.drawable.icon_ing);
                reasonLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_identity_status;
    }

    @Override
    public void initView() {
        actionButton = findViewById(R.id.action_button);
        statusIcon = findViewById(R.id.status_icon);
        reasonLayout = findViewById(R.id.reason_layout);
        reasonText = findViewById(R.id.reason_text);
        actionButton.setOnClickListener(this::dispatchAction);
    }

    public void setListener(AuthActionListener listener) {
        this.listener = listener;
    }
}
