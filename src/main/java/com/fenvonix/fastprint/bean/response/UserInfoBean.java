/*
 * Holds a result with an int code, a String msg and a DataBean of flat user values: mostly
 * Strings, a double balance and a few ints. There is no logic beyond getters and setters. Unset
 * Strings read back as null and numbers as 0 or 0.0, and nothing is validated, trimmed or
 * formatted here. The class is not Serializable.
 */
package com.fenvonix.fastprint.bean.response;

public class UserInfoBean {

    private int code;
    private DataBean data;
    private String msg;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * toString is not overridden, so logging a DataBean with the default Object.toString prints
     * only its class name and hash code, not the values it holds.
     */
    public static class DataBean {

        private String address;
        /**
         * Stored as a double, so balance arithmetic carries binary rounding: 0.3 - 0.1 gives
         * 0.19999999999999998.
         */
        private double balance;
        private String clientCode;
        private String education;
        private String enrollmentTime;
        private String grade;
        /**
         * idcard and idcardFile are separate Strings; setting one leaves the other unchanged.
         */
        private String idcard;
        private String idcardFile;
        /**
         * An int, not a boolean, so any value is accepted. The getter is getIsAuth rather than an
         * is-prefixed form.
         */
        private int isAuth;
        private String major;
        private int messageNum;
        private String mobile;
        private String name;
        private String nickname;
        /**
         * Stored on its own; nothing here keeps it equal to TicketInfoBean's not_use_quantity.
         */
        private int notUseQuantity;
        /**
         * rate and userFileSize are Strings, not numbers, so any arithmetic needs parsing first.
         * Double.parseDouble throws NullPointerException on null and NumberFormatException on
         * non-numeric text.
         */
        private String rate;
        private String reasons;
        private String school;
        private String schoolnum;
        private int status;
        private String studentCardFile;
        private String userFileSize;
        private String userImg;
        /**
         * A plain int that defaults to 0 when unset, so an absent value cannot be told apart from
         * a real 0.
         */
        private int uuid;

        public String getAddress() {
            return address;
        }

        public double getBalance() {
            return balance;
        }

        public String getClientCode() {
            return clientCode;
        }

        public String getEducation() {
            return education;
        }

        public String getEnrollmentTime() {
            return enrollmentTime;
        }

        public String getGrade() {
            return grade;
        }

        public String getIdcard() {
            return idcard;
        }

        public String getIdcardFile() {
            return idcardFile;
        }

        public int getIsAuth() {
            return isAuth;
        }

        public String getMajor() {
            return major;
        }

        public int getMessageNum() {
            return messageNum;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public String getNickname() {
            return nickname;
        }

        public int getNotUseQuantity() {
            return notUseQuantity;
        }

        public String getRate() {
            return rate;
        }

        public String getReasons() {
            return reasons;
        }

        public String getSchool() {
            return school;
        }

        public String getSchoolnum() {
            return schoolnum;
        }

        public int getStatus() {
            return status;
        }

        public String getStudentCardFile() {
            return studentCardFile;
        }

        public String getUserFileSize() {
            return userFileSize;
        }

        public String getUserImg() {
            return userImg;
        }

        public int getUuid() {
            return uuid;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public void setClientCode(String clientCode) {
            this.clientCode = clientCode;
        }

        public void setEducation(String education) {
            this.education = education;
        }

        public void setEnrollmentTime(String enrollmentTime) {
            this.enrollmentTime = enrollmentTime;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public void setIdcard(String idcard) {
            this.idcard = idcard;
        }

        public void setIdcardFile(String idcardFile) {
            this.idcardFile = idcardFile;
        }

        public void setIsAuth(int isAuth) {
            this.isAuth = isAuth;
        }

        public void setMajor(String major) {
            this.major = major;
        }

        public void setMessageNum(int messageNum) {
            this.messageNum = messageNum;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setNotUseQuantity(int notUseQuantity) {
            this.notUseQuantity = notUseQuantity;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public void setReasons(String reasons) {
            this.reasons = reasons;
        }

        public void setSchool(String school) {
            this.school = school;
        }

        public void setSchoolnum(String schoolnum) {
            this.schoolnum = schoolnum;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setStudentCardFile(String studentCardFile) {
            this.studentCardFile = studentCardFile;
        }

        public void setUserFileSize(String userFileSize) {
            this.userFileSize = userFileSize;
        }

        public void setUserImg(String userImg) {
            this.userImg = userImg;
        }

        public void setUuid(int uuid) {
            this.uuid = uuid;
        }
    }
}
