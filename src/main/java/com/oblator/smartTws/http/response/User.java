package com.oblator.smartTws.http.response;

/**
 * A user signed in through a third party (Facebook, Twitter, Google): the provider's id is the
 * account name, and the name and portrait it gives go into the app's profile.
 */
public class User {
    /**
     * All fields are final and set only in the constructor, so a User never changes after
     * creation.
     */
    private final String userName;
    private final String servicePortrait;
    private final String fullName;
    private final String nickName;

    public User(String userName, String password, String userId, String portrait, String servicePortrait,
                String fullName, String nickName, String email, String phone) {
        this.userName = userName;
        this.servicePortrait = servicePortrait;
        this.fullName = fullName;
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getServicePortrait() {
        return servicePortrait;
    }
}
