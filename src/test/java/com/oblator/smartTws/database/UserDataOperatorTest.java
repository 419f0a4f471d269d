/*
 * Exercises UserDataOperator's store of users. Inserting the same account a second time must
 * succeed and keep the newer nickname. A single-field height update must leave the other stored
 * fields, including the bound device's version string, readable through getLoginUser. A newly
 * inserted logged-in account must then be returned as the login user. After that account is marked
 * logged out and deleted, no login user remains.
 */
package com.oblator.smartTws.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oblator.smartTws.AppProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDataOperatorTest {

    @Before
    public void freshProcess() throws Exception {
        AppProcess.fresh();
    }

    private static UserInfo login(String account) {
        // Each user built here is marked logged in before it is stored.
        UserInfo user = new UserInfo(account);
        user.setLoginState(true);
        return user;
    }

    /** login, profile edit, a second login, then logout as the screens do it */
    @Test
    public void loginUserIsStoredEditedReplacedAndLoggedOut() {
        UserDataOperator operator = new UserDataOperator(RuntimeEnvironment.getApplication());
        UserInfo first = login("first@mail.test");
        first.setBindDevice(new BindDevice("Buds", "11:22:33:44:55:66", "2.15.7", "SN1"));
        assertTrue(operator.insertUser(first));

        first.setUserNikeName("Ann");
        // A second insert of the same account must report success rather than fail as a duplicate.
        assertTrue(operator.insertUser(first));
        first.setUserHeight(180);
        // Only the height field is named in this update, yet the read below also expects the
        // nickname from the second insert.
        assertTrue(operator.updateUserInfo(first, UserDataOperator.USER_INFO_HEIGHT));
        UserInfo stored = operator.getLoginUser();
        assertEquals("Ann", stored.getUserNikeName());
        assertEquals(180, stored.getUserHeight());
        assertEquals("2.15.7", stored.getBindDevice().getDeviceVersionString());

        UserInfo second = login("second@mail.test");
        // Inserting the second logged-in account must make it the one getLoginUser returns.
        assertTrue(operator.insertUser(second));
        assertEquals("second@mail.test", operator.getLoginUser().getUserAccount());

        second.setLoginState(false);
        operator.updateUserInfo(second, UserDataOperator.USER_INFO_LOGIN_STATE);
        assertTrue(operator.deleteUser(second.getUserAccount()));
        assertNull(operator.getLoginUser());
    }
}
