/*
 * Singleton that stores the logged-in user's profile persistently, one storage key per field, and
 * derives the verification state kept by UserStatus. update saves the whole response as JSON,
 * copies each data field through its setter when the code is 0, then picks a MyState from isAuth
 * and status. Each setter writes its field and storage at once, but the getters read only storage,
 * so values survive restarts and reflect the last write rather than the in-memory fields. Ints go
 * through putInt/getInt, the balance goes through text, and everything else is stored as strings.
 */
package com.fenvonix.fastprint.manager;

import com.fenvonix.fastprint.bean.response.UserInfoBean;
import com.fenvonix.lib_base.gson.GsonHelper;

import app.util.SpUtils;

public class UserInfoManager {
    /**
     * Each *_sp_key string names one storage entry that a setter writes and its getter reads;
     * changing a key string leaves values saved under the old string unread.
     */
    private String address_sp_key = "address_sp_key";
    // Text since balances are kept exactly: a float saved under the earlier name stays unread.
    private String balance_sp_key = "balance_text_sp_key";
    private String clientCode_sp_key = "clientCode_sp_key";
    private String education_sp_key = "education_sp_key";
    private String enrollmentTime_sp_key = "enrollmentTime_sp_key";
    private String grade_sp_key = "grade_sp_key";
    private String idcard_sp_key = "idcard_sp_key";
    private String idcardFile_sp_key = "idcardFile_sp_key";
    private String isAuth_sp_key = "isAuth_sp_key";
    private String major_sp_key = "major_sp_key";
    private String messageNum_sp_key = "messageNum_sp_key";
    private String mobile_sp_key = "mobile_sp_key";
    private String name_sp_key = "name_sp_key";
    private String nickname_sp_key = "nickname_sp_key";
    private String notUseQuantity_sp_key = "notUseQuantity_sp_key";
    private String rate_sp_key = "rate_sp_key";
    private String reasons_sp_key = "reasons_sp_key";
    private String school_sp_key = "school_sp_key";
    private String schoolnum_sp_key = "schoolnum_sp_key";
    private String status_sp_key = "status_sp_key";
    private String studentCardFile_sp_key = "studentCardFile_sp_key";
    private String userFileSize_sp_key = "userFileSize_sp_key";
    private String userImg_sp_key = "userImg_sp_key";
    private String uuid_sp_key = "uuid_sp_key";

    /**
     * Key for the full response JSON that update writes, even when the code is non-zero; it is
     * separate from the per-field keys.
     */
    private static final String USER_INFO_SP_KEY = "USER_INFO_SP_KEY";

    /**
     * These fields receive each setter's value, but every getter below reads storage instead.
     */
    private String address;
    private double balance;
    private String clientCode;
    private String education;   // 学历
    private String enrollmentTime;  // 入学时间
    private String grade;   // 班级
    private String idcard;  // 身份证
    private String idcardFile;
    private int isAuth;
    private String major;
    private int messageNum; // 消息数量
    private String mobile;  // 手机号
    private String name;
    private String nickname;
    private int notUseQuantity;
    private String rate;
    private String reasons;
    private String school;  // 学校
    private String schoolnum;
    private int status;
    private String studentCardFile;     // 学生证照片
    private String userFileSize;
    private String userImg;
    private int uuid;

    /**
     * Setters both assign the field and write storage, so calling one directly, outside update,
     * changes what the matching getter returns at once.
     */
    public void setAddress(String address) {
        this.address = address;
        SpUtils.getDefault().putString(address_sp_key, address);

    }

    public void setBalance(double balance) {
        this.balance = balance;
        // Stored as text, so getBalance reads back the exact double received.
        SpUtils.getDefault().putString(balance_sp_key, String.valueOf(balance));
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
        SpUtils.getDefault().putString(clientCode_sp_key, clientCode);
    }

    public void setEducation(String education) {
        this.education = education;
        SpUtils.getDefault().putString(education_sp_key, education);
    }

    public void setEnrollmentTime(String enrollmentTime) {
        this.enrollmentTime = enrollmentTime;
        SpUtils.getDefault().putString(enrollmentTime_sp_key, enrollmentTime);
    }

    public void setGrade(String grade) {
        this.grade = grade;
        SpUtils.getDefault().putString(grade_sp_key, grade);
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
        SpUtils.getDefault().putString(idcard_sp_key, idcard);
    }

    public void setIdcardFile(String idcardFile) {
        this.idcardFile = idcardFile;
        SpUtils.getDefault().putString(idcardFile_sp_key, idcardFile);
    }

    /**
     * isAuth is stored as an int; update treats 1 as finished verification regardless of status.
     */
    public void setIsAuth(int isAuth) {
        this.isAuth = isAuth;
        SpUtils.getDefault().putInt(isAuth_sp_key, isAuth);
    }

    public void setMajor(String major) {
        this.major = major;
        SpUtils.getDefault().putString(major_sp_key, major);
    }

    /**
     * The stored count comes from the latest response with code 0, or from a later direct call.
     */
    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
        SpUtils.getDefault().putInt(messageNum_sp_key, messageNum);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
        SpUtils.getDefault().putString(mobile_sp_key, mobile);
    }

    public void setName(String name) {
        this.name = name;
        SpUtils.getDefault().putString(name_sp_key, name);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        SpUtils.getDefault().putString(nickname_sp_key, nickname);
    }

    public void setNotUseQuantity(int notUseQuantity) {
        this.notUseQuantity = notUseQuantity;
        SpUtils.getDefault().putInt(notUseQuantity_sp_key, notUseQuantity);
    }

    public void setRate(String rate) {
        this.rate = rate;
        SpUtils.getDefault().putString(rate_sp_key, rate);
    }

    public void setReasons(String reasons) {
        this.reasons = reasons;
        SpUtils.getDefault().putString(reasons_sp_key, reasons);
    }

    public void setSchool(String school) {
        this.school = school;
        SpUtils.getDefault().putString(school_sp_key, school);
    }

    public void setSchoolnum(String schoolnum) {
        this.schoolnum = schoolnum;
        SpUtils.getDefault().putString(schoolnum_sp_key, schoolnum);
    }

    public void setStatus(int status) {
        this.status = status;
        SpUtils.getDefault().putInt(status_sp_key, status);
    }

    public void setStudentCardFile(String studentCardFile) {
        this.studentCardFile = studentCardFile;
        SpUtils.getDefault().putString(studentCardFile_sp_key, studentCardFile);
    }

    public void setUserFileSize(String userFileSize) {
        this.userFileSize = userFileSize;
        SpUtils.getDefault().putString(userFileSize_sp_key, userFileSize);
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
        SpUtils.getDefault().putString(userImg_sp_key, userImg);
    }

    /**
     * uuid is an int here and is stored with putInt, unlike the string fields.
     */
    public void setUuid(int uuid) {
        this.uuid = uuid;
        SpUtils.getDefault().putInt(uuid_sp_key, uuid);
    }

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final UserInfoManager ourInstance = new UserInfoManager();

    public static UserInfoManager getInstance() {
        return ourInstance;
    }

    private UserInfoManager() {
    }

    /**
     * A null argument returns without writing anything. Everything after that runs inside one try
     * block, so a failure at any step stops the remaining steps but keeps what was already
     * written.
     */
    public void update(UserInfoBean userInfoBean) {
        if (userInfoBean == null)
            return;

        try {
            // Written before the code check, so a response with a non-zero code still replaces the
            // saved JSON.
            SpUtils.getDefault().putString(USER_INFO_SP_KEY, GsonHelper.toJson(userInfoBean));
            // Only code 0 copies the fields; any other code leaves the previously stored per-field
            // values untouched.
            if (userInfoBean.getCode() == 0) {
                // If data is null here, the first getter call throws; the catch below absorbs it
                // and no field is written.
                UserInfoBean.DataBean dataBean = userInfoBean.getData();
                // Each setter writes storage immediately, in this order; nothing batches or rolls
                // back these writes.
                setAddress(dataBean.getAddress());
                setBalance(dataBean.getBalance());
                setClientCode(dataBean.getClientCode());
                setEducation(dataBean.getEducation());
                setEnrollmentTime(dataBean.getEnrollmentTime());
                setGrade(dataBean.getGrade());
                setIdcard(dataBean.getIdcard());
                setIdcardFile(dataBean.getIdcardFile());
                setIsAuth(dataBean.getIsAuth());
                setMajor(dataBean.getMajor());
                setMessageNum(dataBean.getMessageNum());
                setMobile(dataBean.getMobile());
                setName(dataBean.getName());
                setNickname(dataBean.getNickname());
                setNotUseQuantity(dataBean.getNotUseQuantity());
                setRate(dataBean.getRate());
                setReasons(dataBean.getReasons());
                setSchool(dataBean.getSchool());
                setSchoolnum(dataBean.getSchoolnum());
                setStatus(dataBean.getStatus());
                setStudentCardFile(dataBean.getStudentCardFile());
                setUserFileSize(dataBean.getUserFileSize());
                setUserImg(dataBean.getUserImg());
                setUuid(dataBean.getUuid());
            }

            //设置用户实名认证的状态
            if (userInfoBean.getData().getIsAuth()==1){
                // This state selection runs even when the code was non-zero, reading getData
                // again. isAuth 1 wins over status: for example, isAuth 1 with status 3 yields
                // CERTIFIED_COMPLETE, not CERTIFIED_FAIL.
                UserStatus.getInstance().setMyState(MyState.CERTIFIED_COMPLETE);
            } else if (userInfoBean.getData().getStatus()==0){
                // With isAuth not 1, status 0, 1, 2 and 3 map to NOT_CERTIFIED, CERTIFIED_ING,
                // CERTIFIED_COMPLETE and CERTIFIED_FAIL. Any other status sets nothing, so the
                // previously stored state stays.
                UserStatus.getInstance().setMyState(MyState.NOT_CERTIFIED);
            }
            else if (userInfoBean.getData().getStatus()==1){
                UserStatus.getInstance().setMyState(MyState.CERTIFIED_ING);
            }
            else if (userInfoBean.getData().getStatus()==2){
                UserStatus.getInstance().setMyState(MyState.CERTIFIED_COMPLETE);
            }
            else if (userInfoBean.getData().getStatus()==3){
                UserStatus.getInstance().setMyState(MyState.CERTIFIED_FAIL);
            }
        } catch (Exception e) {
            // Exceptions are only printed; the caller gets no signal, and writes made before the
            // failure remain.
            e.printStackTrace();
        }

    }

    /**
     * Reads storage, not the address field, so it returns the value from the last setAddress even
     * in a new process.
     */
    public String getAddress() {
        return SpUtils.getDefault().getString(address_sp_key);
    }

    /**
     * Returns the balance that was stored, or -1 when none was.
     */
    public double getBalance() {
        // When no balance text was saved, the default "-1" parses to -1.0. Otherwise the text from
        // setBalance parses back; for example, 12.5 stored as "12.5" returns 12.5.
        return Double.parseDouble(SpUtils.getDefault().getString(balance_sp_key, "-1"));
    }

    public String getClientCode() {
        return SpUtils.getDefault().getString(clientCode_sp_key);
    }

    public String getEducation() {
        return SpUtils.getDefault().getString(education_sp_key);
    }

    public String getEnrollmentTime() {
        return SpUtils.getDefault().getString(enrollmentTime_sp_key);
    }

    public String getGrade() {
        return SpUtils.getDefault().getString(grade_sp_key);
    }

    public String getIdcard() {
        return SpUtils.getDefault().getString(idcard_sp_key);
    }

    public String getIdcardFile() {
        return SpUtils.getDefault().getString(idcardFile_sp_key);
    }

    /**
     * Int getters call getInt without a default, so the result for a never-written key is whatever
     * SpUtils.getInt returns in that case.
     */
    public int getIsAuth() {
        return SpUtils.getDefault().getInt(isAuth_sp_key);
    }

    public String getMajor() {
        return SpUtils.getDefault().getString(major_sp_key);
    }

    public int getMessageNum() {
        return SpUtils.getDefault().getInt(messageNum_sp_key);
    }

    public String getMobile() {
        return SpUtils.getDefault().getString(mobile_sp_key);
    }

    public String getName() {
        return SpUtils.getDefault().getString(name_sp_key);
    }

    public String getNickname() {
        return SpUtils.getDefault().getString(nickname_sp_key);
    }

    public int getNotUseQuantity() {
        return SpUtils.getDefault().getInt(notUseQuantity_sp_key);
    }

    public String getRate() {
        return SpUtils.getDefault().getString(rate_sp_key);
    }

    public String getReasons() {
        return SpUtils.getDefault().getString(reasons_sp_key);
    }

    public String getSchool() {
        return SpUtils.getDefault().getString(school_sp_key);
    }

    public String getSchoolnum() {
        return SpUtils.getDefault().getString(schoolnum_sp_key);
    }

    /**
     * Returns the raw stored status; the MyState derived from it lives in UserStatus.
     */
    public int getStatus() {
        return SpUtils.getDefault().getInt(status_sp_key);
    }

    public String getStudentCardFile() {
        return SpUtils.getDefault().getString(studentCardFile_sp_key);
    }

    public String getUserFileSize() {
        return SpUtils.getDefault().getString(userFileSize_sp_key);
    }

    public String getUserImg() {
        return SpUtils.getDefault().getString(userImg_sp_key);
    }

    public int getUuid() {
        return SpUtils.getDefault().getInt(uuid_sp_key);
    }

}
