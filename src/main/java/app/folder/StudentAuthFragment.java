/*
 * Collects a student's enrollment year, major, student number and student-card photo, then submits
 * them for authentication. For the photo, onClick opens a choice dialog whose AlbumCameraListener
 * calls openPicker. MediaPicker then calls onSingleSelected, which uploads the file and stores the
 * value the server returns in studentCardFile. The year comes from an options picker into
 * enrollmentTime, while major and number are read from their text fields only at submit time. A
 * successful submission marks the user as under certification and notifies the registered
 * OnAuthSuccessListener.
 */
package app.folder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.bumptech.glide.Glide;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseFragment;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.constant.Constant;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.manager.UserStatus;
import com.fenvonix.fastprint.ui.activity.AuthenticationActivity;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import dialog.ChoiceDialog;
import dialog.ChoiceDialogBuilder;
import dialog.DialogHelper;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import toast.ToastUtils;
import okhttp3.Call;
import app.file.MediaPicker;

public class StudentAuthFragment extends BaseFragment<AuthenticationActivity> implements MediaPicker.SingleSelectCallback
{
    /**
     * Optional; when it is null, a successful submission is simply not reported.
     */
    public OnAuthSuccessListener authListener;
    
    public TextView enrollmentTimeView;
    public EditText majorView, schoolnumView;
    public ImageView cardImageView;
    /**
     * enrollmentTime holds the picker label, such as "2021年". studentCardFile holds the value
     * returned by the upload, not a local path.
     */
    public String enrollmentTime, major, schoolnum, studentCardFile;
    
    /**
     * Only the first picker column is used; position indexes the years list built in
     * showYearPicker.
     */
    private void handleYearSelected(List years, int position, int option2, int option3, View view) {
        enrollmentTime = (String) years.get(position);
        enrollmentTimeView.setText(enrollmentTime);
    }
    /**
     * Returns silently when the fragment is detached or when the avatar folder under the app's
     * files directory cannot be created. Index 0 picks from the gallery and any other index uses
     * the camera; the result comes back through onSingleSelected.
     */
    private void openPicker(ChoiceDialog dialog, int which, String item) {
        if (getContext() == null) return;
        File dir = new File(getContext().getFilesDir(), Constant.AVATAR);
        if (!dir.exists()) {
            if (!dir.mkdirs()) return;
        }
        if (which == 0) {
            MediaPicker.pickImage(requireActivity(), this, true, 100);
        } else {
            MediaPicker.captureImage(requireActivity(), this, true, 100);
        }
    }

    /**
     * Stores param under a fixed argument key so it survives fragment re-creation with the
     * arguments bundle.
     */
    public static StudentAuthFragment newInstance(String param) {
        StudentAuthFragment fragment = new StudentAuthFragment();
        Bundle args = new Bundle();
        args.putString("StudentAuthFragment_param_key", param);
        fragment.setArguments(args);//调用fragment的setArguments
        return fragment;
    }

    @Override
    public int getLayoutId() {
        //该方法用于返回当前 Fragment 绑定的布局 id
        return R.layout.fragment_student_auth;
    }

    /**
     * Prefills the form only when all four stored values are non-empty; a partial record leaves
     * the fields and views untouched.
     */
    @Override
    public void initData() {
        try {
            String enrollmentTime = UserInfoManager.getInstance().getEnrollmentTime();
            String major = UserInfoManager.getInstance().getMajor();
            String schoolnum = UserInfoManager.getInstance().getSchoolnum();
            String studentCardFile = UserInfoManager.getInstance().getStudentCardFile();

            if (!TextUtils.isEmpty(enrollmentTime)&&!TextUtils.isEmpty(major)
                    &&!TextUtils.isEmpty(schoolnum)&&!TextUtils.isEmpty(studentCardFile)) {
                this.enrollmentTime = enrollmentTime;
                this.studentCardFile = studentCardFile;
                this.major = major;
                this.schoolnum = schoolnum;

                enrollmentTimeView.setText(enrollmentTime);
                majorView.setText(this.major);
                schoolnumView.setText(this.schoolnum);
                // The stored card value is loaded straight into the image view by Glide.
                Glide.with(this).load(this.studentCardFile).into(cardImageView);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        //该方法用于执行初始化动作，例如：findViewById，初始化成员变量，初始化集合等
        enrollmentTimeView = findViewById(R.id.fm_student_auth_enrollment_time_view);
        LinearLayout enrollmentTimeLayout = findViewById(R.id.fm_student_auth_enrollment_time_layout);

        majorView = findViewById(R.id.fm_student_auth_major_view);
        schoolnumView = findViewById(R.id.fm_student_auth_schoolnum_view);

        cardImageView = findViewById(R.id.fm_student_auth_card_image_view);
        FrameLayout cardImageLayout = findViewById(R.id.fm_student_auth_card_image_layout);

        AppCompatButton submitButton = findViewById(R.id.fm_student_auth_submit_button);
        // All three clickable views share onClick, which dispatches on the view id.
        submitButton.setOnClickListener(this);
        enrollmentTimeLayout.setOnClickListener(this);
        cardImageLayout.setOnClickListener(this);
    }

    public final void showYearPicker() {
        List years = new ArrayList();
        // Lists the years from the current one down to 1901, newest first, each with the 年 suffix.
        // In 2024, for example, the first entry is "2024年".
        for(int i = Calendar.getInstance().get(Calendar.YEAR); i > 1900; i--) {
            years.add(i+"年");
        }
        // The picker and its list are built on every call, so the list always starts at the
        // current year.
        OptionsPickerView pickerView = new OptionsPickerBuilder(getContext(), (option1, option2, option3, v) -> handleYearSelected(years, option1, option2, option3, v)).setLineSpacingMultiplier(2.2f).build();
        pickerView.setPicker(years, null, null);
        pickerView.show();
    }

    /**
     * Fields are checked in the order year, major, number, card photo. The first empty one shows a
     * toast and stops before any request is sent.
     */
    public final void submitAuth() {
        major = majorView.getText().toString();
        schoolnum = schoolnumView.getText().toString();

        if (TextUtils.isEmpty(enrollmentTime)) {
            ToastUtils.show("请选择入学年份！");
            return;
        }
        if (TextUtils.isEmpty(major)) {
            ToastUtils.show("请输入专业！");
            return;
        }
        if (TextUtils.isEmpty(schoolnum)) {
            ToastUtils.show("请输入学号！");
            return;
        }
        if (TextUtils.isEmpty(studentCardFile)) {
            ToastUtils.show("请上传学生证照片");
            return;
        }
        showLoading(getString(R.string.commit_authentication));
        // The year is cut to its first four characters, so "2021年" is sent as "2021".
        OkHttpUtils.post()
                .url(API.AUTH_EDUCATION)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("enrollmentTime", enrollmentTime.substring(0, 4))
                .addParams("major", major)
                .addParams("schoolnum", schoolnum)
                .addParams("studentCardFile", studentCardFile)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Loading is dismissed before the result is handled in both callbacks.
                        dismissLoadingDelayed();
                        ToastUtils.show(getString(R.string.net_error_tip));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDelayed();
                        BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                        // On code 0 the local status is set to 1 and the state to CERTIFIED_ING
                        // before the listener runs, so the listener sees the updated status.
                        if(bean.getCode() == 0) {
                            UserInfoManager.getInstance().setStatus(1);
                            UserStatus.getInstance().setMyState(MyState.CERTIFIED_ING);
                            if (authListener != null)
                                authListener.onAuthSuccess();
                        } else if (bean.getCode() == 401) {
                            logout();
                        } else {
                            ToastUtils.show(bean.getMsg());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.fm_student_auth_submit_button) {
            submitAuth();
            return;
        }
        if (viewId == R.id.fm_student_auth_enrollment_time_layout) {
            showYearPicker();
            return;
        }
        if (viewId == R.id.fm_student_auth_card_image_layout) {
            // The item order sets the index openPicker receives: album is 0 and camera is 1.
            new ChoiceDialogBuilder(getContext())
                    .setList("相册", "相机")
                    .setListener(new AlbumCameraListener(this))
                    .show();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels pending submit or upload requests tagged with this fragment.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void onSingleSelected(boolean success, String filepath) {
        // A failed selection or an empty path ends here with no upload and no loading shown.
        if (!success) {
            return;
        }

        if (TextUtils.isEmpty(filepath))
            return;
        File file = new File(filepath);
        showLoading("正在上传...");
        // Sends the file as a multipart field named "file" under its own file name, with the
        // bearer token header.
        OkHttpUtils.post()
                .url(API.UPLOAD_STUDENT_IMG)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addFile("file", file.getName(), file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDelayed();
                        ToastUtils.show("上传失败，" + getString(R.string.net_error_tip));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDelayed();
                        BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                        // On success the returned data both replaces the preview and becomes
                        // studentCardFile, which submitAuth later sends.
                        if(bean.getCode() == 0) {
                            Glide.with(StudentAuthFragment.this).load(bean.getData()).into(cardImageView);
                            studentCardFile = bean.getData();
                            new DialogHelper.DialogBuilder(getActivity())
                                    .setIcon(DialogHelper.TipIcon)
                                    .setMessage("上传成功")
                                    .show();
                        } else if (bean.getCode() == 401) {
                            logout();
                        } else {
                            dismissLoadingDelayed();
                            ToastUtils.show(bean.getMsg());
                        }
                    }
                });
    }

    /**
     * Static entry that AlbumCameraListener uses to reach the private openPicker.
     */
    public static void handlePhotoOption(StudentAuthFragment fragment, ChoiceDialog dialog, int which, String item) {
        fragment.openPicker(dialog, which, item);
    }

    /**
     * Replaces any earlier listener; passing null stops success notices.
     */
    public void setAuthListener(OnAuthSuccessListener authListener) {
        this.authListener = authListener;
    }

    public interface OnAuthSuccessListener {
        void onAuthSuccess();
    }
}
