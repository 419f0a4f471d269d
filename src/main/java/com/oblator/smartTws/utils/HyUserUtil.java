/*
 * Holds the signed-in user and a scale model value as static, process-wide state; setLoginUser
 * replaces the user and, for a non-null user, resets ScaleModel to -1.
 */
package com.oblator.smartTws.utils;

import com.oblator.smartTws.database.UserBirthday;
import com.oblator.smartTws.database.UserInfo;

public class HyUserUtil {
    public static UserInfo loginUser;

    public static final String MAIN_WEIGHT_USER = "main_scale_user";

    public static final String guestAccount = "000000000";

    public static int ScaleModel = -1;
    public static boolean isLogin() {
        // True only when a user with a non-null account is set and that account, ignoring case, is
        // not the guest account.
        return loginUser != null && loginUser.getUserAccount() != null && !(loginUser != null && loginUser.getUserAccount() != null && loginUser.getUserAccount().equalsIgnoreCase(guestAccount));
    }

    public static void setLoginUser(UserInfo loginUser) {
        HyUserUtil.loginUser = loginUser;
        if (null != loginUser) {
            String birthday = loginUser.getUserBirthday();
            if (null != birthday) {
                String[] split = birthday.split("-");
                UserBirthday userBirthday = new UserBirthday();
                if (null != split && split.length == 3) {
                    userBirthday.setYear(Integer.parseInt(split[0]));
                    userBirthday.setMonth(Integer.parseInt(split[1]));
                    userBirthday.setDay(Integer.parseInt(split[2]));
                }
            }
            // Reset only when a non-null user is set; passing null keeps the previous value.
            ScaleModel = -1;
        }
    }
}
