/*
 * Holds one user's profile, login and sync flags and optional bound device in memory;
 * UserDataOperator copies these fields to and from the hy_users columns. The field defaults apply
 * only to the one-argument constructor, since the full constructor overwrites every field through
 * the setters, nulls included. Sex uses 1 for man and 0 for female, and the nickname setter strips
 * hyphens on every path that sets it.
 */
package com.oblator.smartTws.database;

public class UserInfo {
    /**
     * Sex codes are plain ints, and nothing in this class checks that a value is one of them.
     */
    public static final int SEX_MAN = 1;
    public static final int SEX_FEMALE = 0;
    /**
     * These defaults survive only with the account-only constructor.
     */
    private String user_account = "";
    private String user_nike_name = "";
    private int user_sex = SEX_MAN;
    private String user_birthday = "2000-1-1";
    private int user_height = 170;
    private int user_weight = 60;
    private String user_portrait_url = "";
    private String userCountry = "Other";
    private String userIndustries = "Other";
    private String userJob = "Other";
    /**
     * Null means no bound device; the operator then stores empty device columns and reads them
     * back as null.
     */
    private BindDevice mBindDevice;

    /**
     * The operator stores these as 1 or 0. A user built with the account-only constructor is
     * neither logged in nor waiting for sync until set.
     */
    private boolean login_state = false;
    private boolean syn_state = false;

    /**
     * Every field goes through its setter, so the nickname loses its hyphens here too. Null
     * strings stay null rather than falling back to the defaults.
     */
    public UserInfo(String userAccount, String userNikeName, int userSex, String userBirthday
            , int userHeight, int userWeight, String userPortraitUrl,String userCountry,
                    String userIndustries,String userJob, boolean loginState, boolean synState, BindDevice bindDevice) {
        setBindDevice(bindDevice);
        setUserAccount(userAccount);
        setUserBirthday(userBirthday);
        setUserHeight(userHeight);
        setUserWeight(userWeight);
        setUserSex(userSex);
        setUserPortraitUrl(userPortraitUrl);
        setUserCountry(userCountry);
        setUserIndustries(userIndustries);
        setUserJob(userJob);
        setLoginState(loginState);
        setSynState(synState);
        setUserNikeName(userNikeName);
    }

    /**
     * Keeps every other field at its default, for example birthday 2000-1-1, height 170, weight 60
     * and sex 1.
     */
    public UserInfo(String userAccount) {
        setUserAccount(userAccount);
    }

    public String getUserAccount() {
        return user_account;
    }

    public String getUserNikeName() {
        return user_nike_name;
    }

    public int getUserSex() {
        return user_sex;
    }

    public String getUserBirthday() {
        return user_birthday;
    }

    public int getUserHeight() {
        return user_height;
    }

    public int getUserWeight() {
        return user_weight;
    }


    public BindDevice getBindDevice() {
        return mBindDevice;
    }

    public boolean getLoginState() {
        return login_state;
    }

    public boolean getSynState() {
        return syn_state;
    }

    public void setUserAccount(String userAccount) {
        this.user_account = userAccount;
    }

    public void setUserBirthday(String userBirthday) {
        this.user_birthday = userBirthday;
    }

    public void setUserHeight(int userHeight) {
        this.user_height = userHeight;
    }

    public void setUserWeight(int userWeight) {
        this.user_weight = userWeight;
    }

    public void setUserSex(int userSex) {
        this.user_sex = userSex;
    }

    public String getUserPortraitUrl() {
        return this.user_portrait_url;
    }

    public void setUserPortraitUrl(String url) {
        this.user_portrait_url = url;
    }

    public void setBindDevice(BindDevice device) {
        this.mBindDevice = device;
    }

    public void setLoginState(boolean bLoginState) {
        this.login_state = bLoginState;
    }

    public void setSynState(boolean bSynState) {
        this.syn_state = bSynState;
    }

    /**
     * Removes every hyphen, so "ab-cd-ef" is stored as "abcdef"; null is stored as null.
     */
    public void setUserNikeName(String userNikeName) {
        if (userNikeName != null && userNikeName.contains("-"))
            userNikeName = userNikeName.replace("-", "");
        this.user_nike_name = userNikeName;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public String getUserIndustries() {
        return userIndustries;
    }

    public void setUserIndustries(String userIndustries) {
        this.userIndustries = userIndustries;
    }

    public String getUserJob() {
        return userJob;
    }

    public void setUserJob(String userJob) {
        this.userJob = userJob;
    }

    /**
     * Lists every field in one line; the operator logs this text when it inserts or updates a
     * user.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "user_account='" + user_account + '\'' +
                ", user_nike_name='" + user_nike_name + '\'' +
                ", user_sex=" + user_sex +
                ", user_birthday='" + user_birthday + '\'' +
                ", user_height=" + user_height +
                ", user_weight=" + user_weight +
                ", user_portrait_url='" + user_portrait_url + '\'' +
                ", userCountry='" + userCountry + '\'' +
                ", userIndustries='" + userIndustries + '\'' +
                ", userJob='" + userJob + '\'' +
                ", mBindDevice=" + mBindDevice +
                ", login_state=" + login_state +
                ", syn_state=" + syn_state +
                '}';
    }
}
