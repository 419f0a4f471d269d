/*
 * Gson fills these private fields by name from the login reply's data. There are only getters, so
 * a missing JSON field leaves null for text and 0 for height and registration time.
 */
package com.oblator.smartTws.http.response;

/**
 * The account's profile as the server keeps it (data of /userinfoDatas/login).
 */
public class UserinfoService {
    private long registrationTime;
    private String nickname;
    private String sexCode;
    private String portraitUrl;
    private String birthday;
    private int height;
    /**
     * Text, unlike the int height, so the weight keeps whatever form the server sends.
     */
    private String weight;

    public long getRegistrationTime() {
        return registrationTime;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSexCode() {
        return sexCode;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }
}
