/*
 * Stores and reads user profiles in the hy_users SQLite table, one row per account, keyed by the
 * user_account column. The constructor opens one writable database from the shared helper, and
 * every method runs its statement on that handle. Query methods reuse the cursor field and close
 * it before they return. Writers flatten a UserInfo into ContentValues, turning a missing bound
 * device into empty strings and booleans into 1 or 0, and readers rebuild a UserInfo from the same
 * columns. A login flag of 1 marks the current user: insertUser clears such rows before adding a
 * new account, and getLoginUser and getUnSynUser select on that flag.
 */
package com.oblator.smartTws.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblator.smartTws.HyLog;

public class UserDataOperator {

    //用户信息更新起始字段
    public static final int USER_INFO_FIRST_NAME = 601;
    public static final int USER_INFO_FAMILY_NAME = 602;
    public static final int USER_INFO_SEX = 603;
    public static final int USER_INFO_BIRTHDAY = 604;
    public static final int USER_INFO_HEIGHT = 605;
    public static final int USER_INFO_WEIGHT = 606;
    public static final int USER_INFO_PORTRAIT = 607;
    public static final int USER_INFO_BIND_DEVICE = 608;
    public static final int USER_INFO_LOGIN_STATE = 609;
    public static final int USER_INFO_SYN_STATE = 610;
    public static final int USER_INFO_BIND_SCALE = 611;
    public static final int USER_INFO_COUNTRY = 612;
    public static final int USER_INFO_INDUSTRIES = 613;
    public static final int USER_INFO_JOB = 614;


    //用户信息字段
    public static final String KEY_USER_ACCOUNT = "user_account";
    /**
     * Holds the nickname in the user_first_name column; the order code USER_INFO_FIRST_NAME
     * selects it.
     */
    public static final String KEY_USER_NIKE_NAME = "user_first_name";
    public static final String KEY_USER_SEX = "user_sex";
    public static final String KEY_USER_BIRTHDAY = "user_birthday";
    public static final String KEY_USER_HEIGHT = "user_height";
    public static final String KEY_USER_WEIGHT = "user_weight";
    public static final String KEY_USER_PORTRAIT = "user_portrait";
    public static final String KEY_USER_BIND_SCALE_ADDRESS = "user_bind_scale_address";
    public static final String KEY_USER_BIND_SCALE_NAME = "user_bind_scale_name";
    public static final String KEY_USER_BIND_SCALE_TYPE = "user_bind_scale_type";
    public static final String KEY_USER_BIND_DEVICE_DEVICE_SN = "user_Bind_Device_device_sn";
    public static final String KEY_USER_BIND_DEVICE_DEVICE_NAME = "user_Bind_Device_device_name";
    public static final String KEY_USER_BIND_DEVICE_DEVICE_ADDRESS = "user_Bind_Device_device_address";
    public static final String KEY_USER_BIND_DEVICE_DEVICE_VERSION = "user_Bind_Device_device_version";
    /**
     * Stored as 1 or 0; readers treat a row as logged in only when the stored value is exactly 1.
     */
    public static final String KEY_USER_LOGIN_STATE = "user_login";
    /**
     * Stored as 1 or 0; rows added by insertUserData start at 0, which is the value getUnSynUser
     * selects on.
     */
    public static final String KEY_USER_SYN_STATE = "user_syn";
    public static final String KEY_USER_COUNTRY = "user_country";
    public static final String KEY_USER_INDUSTRIES = "user_industries";
    public static final String KEY_USER_JOB = "user_job";

    /**
     * Reassigned by each query method and closed before that method returns, so no result stays
     * open between calls.
     */
    private Cursor cursor;
    private Context mContext;
    /**
     * Writable handle opened once in the constructor and shared by all reads and writes of this
     * instance.
     */
    private SQLiteDatabase db;
    private String defaultCycleTime = "0000000";
    private SQLiteHelper dbHelper;

    /**
     * Gets the shared helper through getInstance and opens the writable database right away, so an
     * open failure surfaces here rather than at the first query.
     */
    public UserDataOperator(Context mContext) {
        this.mContext = mContext;
        dbHelper = SQLiteHelper.getInstance(mContext);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Deletes every row whose login flag is 1 and returns true if at least one was removed.
     * insertUser calls it before adding a new account and ignores the result, so an empty table or
     * no logged-in row is fine.
     */
    private boolean deleteLoginAccount() {
        String selection = KEY_USER_LOGIN_STATE + "=?";
        String[] selectionArgs = {"1"};

        int count = db.delete("hy_users", selection, selectionArgs);
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a full row from the object and inserts it. Unlike updateUserInfo, it ignores the
     * object's login and sync flags and writes login 1 and sync 0, so the new row becomes the
     * current user and waits for sync. SQLiteDatabase.insert returns the new row id or -1 on
     * failure, so a positive id means success.
     */
    private boolean insertUserData(UserInfo mUserInfo) {
        boolean ret = false;
        HyLog.e("insertUserData = " + mUserInfo);
        ContentValues values = new ContentValues();
        // Profile fields are copied as the getters return them; a null string becomes SQL NULL in
        // its column.
        values.put(KEY_USER_ACCOUNT, mUserInfo.getUserAccount());
        values.put(KEY_USER_NIKE_NAME, mUserInfo.getUserNikeName());
        values.put(KEY_USER_SEX, mUserInfo.getUserSex());
        values.put(KEY_USER_BIRTHDAY, mUserInfo.getUserBirthday());
        values.put(KEY_USER_HEIGHT, mUserInfo.getUserHeight());
        values.put(KEY_USER_WEIGHT, mUserInfo.getUserWeight());
        values.put(KEY_USER_PORTRAIT, mUserInfo.getUserPortraitUrl());
        values.put(KEY_USER_COUNTRY, mUserInfo.getUserCountry());
        values.put(KEY_USER_INDUSTRIES, mUserInfo.getUserIndustries());
        values.put(KEY_USER_JOB, mUserInfo.getUserJob());
        BindDevice device = mUserInfo.getBindDevice();
        if (device != null) {
            String deviceAddress = device.getDeviceAddress();
            String deviceName = device.getDeviceName();
            String deviceSn = device.getDeviceSn();
            DeviceVersion version = device.getDeviceVersion();
            // The device version is stored as its string form, and read back as a string.
            String versionStr = DeviceVersion.getVersionStringFromDeviceVersion(version);

            // Null device fields are stored as empty strings; readers treat an empty device name
            // or address as having no bound device.
            deviceAddress = (deviceAddress == null) ? "" : deviceAddress;
            deviceName = (deviceName == null) ? "" : deviceName;
            versionStr = (versionStr == null) ? "" : versionStr;
            deviceSn = (deviceSn == null) ? "" : deviceSn;

            values.put(KEY_USER_BIND_DEVICE_DEVICE_ADDRESS, deviceAddress);
            values.put(KEY_USER_BIND_DEVICE_DEVICE_NAME, deviceName);
            values.put(KEY_USER_BIND_DEVICE_DEVICE_VERSION, versionStr);
            values.put(KEY_USER_BIND_DEVICE_DEVICE_SN, deviceSn);

        } else {
            values.put(KEY_USER_BIND_DEVICE_DEVICE_ADDRESS, "");
            values.put(KEY_USER_BIND_DEVICE_DEVICE_NAME, "");
            values.put(KEY_USER_BIND_DEVICE_DEVICE_VERSION, "");
            values.put(KEY_USER_BIND_DEVICE_DEVICE_SN, "");
        }

        // The scale address and name are cleared on every insert; the scale type column is not
        // written here.
        values.put(KEY_USER_BIND_SCALE_ADDRESS, "");
        values.put(KEY_USER_BIND_SCALE_NAME, "");

        values.put(KEY_USER_LOGIN_STATE, 1);

        values.put(KEY_USER_SYN_STATE, 0);

        long l = db.insert("hy_users", null, values);
        if (l > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Adds or replaces a user. A null argument returns false without touching the table. An
     * existing account is sent to updateUserInfo, which takes its login and sync flags from the
     * object. A new account replaces the logged-in one and is inserted with login 1 and sync 0.
     */
    public boolean insertUser(UserInfo mUserInfo) {
        boolean ret = false;

        if (mUserInfo == null) {
            HyLog.e("insertUser mUserInfo = null ");
            return ret;
        }

        HyLog.e("insertUser mUserInfo = " + mUserInfo);

        // An existing account is updated in place, and other rows keep whatever login flag they
        // had.
        boolean flag = isUserExist(mUserInfo.getUserAccount());
        if (flag) {
            return updateUserInfo(mUserInfo);
        }

        // The order matters: old logged-in rows are deleted first, then the insert writes login 1,
        // so the new row is not caught by the delete.
        deleteLoginAccount();
        return insertUserData(mUserInfo);
    }


    /**
     * Deletes every row with this account and returns true if any row was removed; an unknown
     * account returns false.
     */
    public boolean deleteUser(String userAccount) {
        boolean ret = false;
        String selection = KEY_USER_ACCOUNT + "=?";
        String[] selectionArgs = {userAccount};

        int count = db.delete("hy_users", selection, selectionArgs);
        if (count > 0) {
            ret = true;
        }

        return ret;
    }


    /**
     * Overwrites every profile, device, scale and flag column of the row that matches the account,
     * taking login and sync from the object, where true is written as 1 and false as 0. The
     * argument must not be null, since its getters are called without a check. Returns true when
     * at least one row changed; an account with no row returns false and inserts nothing.
     */
    public boolean updateUserInfo(UserInfo mUserInfo) {
        boolean ret = false;
        HyLog.e("updateUserInfo = " + mUserInfo);
        ContentValues values = new ContentValues();
        values.put(KEY_USER_ACCOUNT, mUserInfo.getUserAccount());
        values.put(KEY_USER_NIKE_NAME, mUserInfo.getUserNikeName());
        values.put(KEY_USER_SEX, mUserInfo.getUserSex());
        values.put(KEY_USER_BIRTHDAY, mUserInfo.getUserBirthday());
        values.put(KEY_USER_HEIGHT, mUserInfo.getUserHeight());
        values.put(KEY_USER_WEIGHT, mUserInfo.getUserWeight());
        values.put(KEY_USER_PORTRAIT, mUserInfo.getUserPortraitUrl());
        values.put(KEY_USER_COUNTRY, mUserInfo.getUserCountry());
        values.put(KEY_USER_INDUSTRIES, mUserInfo.getUserIndustries());
        values.put(KEY_USER_JOB, mUserInfo.getUserJob());
        BindDevice device = mUserInfo.getBindDevice();
        if (device != null) {
            String deviceAddress = device.getDeviceAddress();
            String deviceName = device.getDeviceName();
            DeviceVersion version = device.getDeviceVersion();
            // The version is converted to its string form, the same form insertUserData stores and
            // the readers pass back to BindDevice.
            String versionStr = DeviceVersion.getVersionStringFromDeviceVersion(version);
            String deviceSn = device.getDeviceSn();

            deviceAddress = (deviceAddress == null) ? "" : deviceAddress;
            deviceName = (deviceName == null) ? "" : deviceName;
            versionStr = (versionStr == null) ? "" : versionStr;
            deviceSn = (deviceSn == null) ? "" : deviceSn;

            values.put(KEY_USER_BIND_DEVICE_DEVICE_ADDRESS, deviceAddress);
            values.put(KEY_USER_BIND_DEVICE_DEVICE_NAME, deviceName);
            values.put(KEY_USER_BIND_DEVICE_DEVICE_VERSION, versionStr);
            values.put(KEY_USER_BIND_DEVICE_DEVICE_SN, deviceSn);

        } else {
            values.put(KEY_USER_BIND_DEVICE_DEVICE_ADDRESS, "");
            values.put(KEY_USER_BIND_DEVICE_DEVICE_NAME, "");
            values.put(KEY_USER_BIND_DEVICE_DEVICE_VERSION, "");
            values.put(KEY_USER_BIND_DEVICE_DEVICE_SN, "");
        }

        // The scale columns are blanked on every full update, as in insertUserData.
        values.put(KEY_USER_BIND_SCALE_ADDRESS, "");
        values.put(KEY_USER_BIND_SCALE_NAME, "");

        HyLog.e("updateUserInfo = mUserInfo.getLoginState() = " + mUserInfo.getLoginState());
        values.put(KEY_USER_LOGIN_STATE, mUserInfo.getLoginState() ? 1 : 0);

        values.put(KEY_USER_SYN_STATE, mUserInfo.getSynState() ? 1 : 0);

        // The account column is written with the same value it is matched on, so this call never
        // moves a row to another account.
        String whereClause = KEY_USER_ACCOUNT + "=?";
        String[] whereArgs = {mUserInfo.getUserAccount()};

        int count = db.update("hy_users", values, whereClause, whereArgs);

        if (count > 0) {
            ret = true;
        }

        return ret;
    }

    /**
     * Selects the rows whose login flag is 1 and walks all of them. Each row with a non-null
     * account replaces the previous result, so with several logged-in rows the last one in cursor
     * order wins. Returns null when no row matches or when every matching row has a null account.
     */
    public UserInfo getLoginUser() {
        UserInfo mUserInfo = null;
        // The column name is spelled out literally here; it equals KEY_USER_LOGIN_STATE.
        String SELECT_USER_TABLE = "select * from hy_users where user_login = '1'";
        cursor = db.rawQuery(SELECT_USER_TABLE, null);
        if (cursor.moveToFirst()) {
            HyLog.e("getLoginUser cursor.getCount() = " + cursor.getCount());
            for (int i = 0; i < cursor.getCount(); i++) {
                String userAccount = cursor.getString(cursor.getColumnIndex(KEY_USER_ACCOUNT));
                String userNikeName = cursor.getString(cursor.getColumnIndex(KEY_USER_NIKE_NAME));
                int userSex = cursor.getInt(cursor.getColumnIndex(KEY_USER_SEX));
                String userBirthday = cursor.getString(cursor.getColumnIndex(KEY_USER_BIRTHDAY));
                int userHeight = cursor.getInt(cursor.getColumnIndex(KEY_USER_HEIGHT));
                int userWeight = cursor.getInt(cursor.getColumnIndex(KEY_USER_WEIGHT));
                String portrait = cursor.getString(cursor.getColumnIndex(KEY_USER_PORTRAIT));

                String userCountry = cursor.getString(cursor.getColumnIndex(KEY_USER_COUNTRY));
                String userIndustries = cursor.getString(cursor.getColumnIndex(KEY_USER_INDUSTRIES));
                String userJob = cursor.getString(cursor.getColumnIndex(KEY_USER_JOB));

                int loginState = cursor.getInt(cursor.getColumnIndex(KEY_USER_LOGIN_STATE));
                // Any stored value other than 1 reads as false; for example a stored 0 gives
                // false.
                boolean bLoginState = (loginState == 1) ? true : false;
                int synState = cursor.getInt(cursor.getColumnIndex(KEY_USER_SYN_STATE));
                boolean bSynState = (synState == 1) ? true : false;

                String deviceAddress = cursor.getString(cursor.getColumnIndex(KEY_USER_BIND_DEVICE_DEVICE_ADDRESS));
                String deviceName = cursor.getString(cursor.getColumnIndex(KEY_USER_BIND_DEVICE_DEVICE_NAME));
                String deviceVersion = cursor.getString(cursor.getColumnIndex(KEY_USER_BIND_DEVICE_DEVICE_VERSION));
                String deviceSn = cursor.getString(cursor.getColumnIndex(KEY_USER_BIND_DEVICE_DEVICE_SN));
                BindDevice bindDevice = null;
                // A BindDevice is rebuilt only when both name and address are non-empty. A row
                // written with a null device has both blank, so it yields null here.
                if (!deviceName.isEmpty() && !deviceAddress.isEmpty()) {
                    bindDevice = new BindDevice(deviceName, deviceAddress, deviceVersion, deviceSn);
                }

                // Both branches advance the cursor, so the loop visits each of the getCount rows
                // once, whether or not the row is kept.
                if (userAccount == null) {
                    cursor.moveToNext();
                } else {
                    mUserInfo = new UserInfo(userAccount, userNikeName, userSex, userBirthday, userHeight, userWeight, portrait, userCountry, userIndustries, userJob, bLoginState, bSynState, bindDevice);
                    HyLog.e("getLoginUser mUserInfo :" + mUserInfo);
                    cursor.moveToNext();
                }
            }
        }
        // Closed on every path, including when no row matched.
        cursor.close();
        return mUserInfo;
    }

    /**
     * Runs the account lookup and returns true when one or more rows match. String.valueOf turns a
     * null account into the text "null", and the lookup then compares against that text.
     */
    public boolean isUserExist(String userAccount) {
        boolean ret = false;
        String SELECT_USER_TABLE = "select * from hy_users where user_account = ?";
        cursor = db.rawQuery(SELECT_USER_TABLE, new String[]{String.valueOf(userAccount)});

        HyLog.e("isUserExist cursor.getCount() : " + cursor.getCount());
        if (cursor.getCount() > 0) {
            ret = true;
        }

        cursor.close();
        return ret;
    }

    /**
     * Updates only the column or columns chosen by the order code on the row matching the account.
     * For first name, birthday and portrait, a null value returns false before any write. Unknown
     * codes and USER_INFO_FAMILY_NAME leave the values empty, and then return false without any
     * write.
     */
    public boolean updateUserInfo(UserInfo mUserInfo, int order) {
        boolean ret = false;
        ContentValues values = new ContentValues();
        switch (order) {
            case USER_INFO_FIRST_NAME:
                if (mUserInfo.getUserNikeName() == null) {
                    HyLog.e("updateUserInfo getUserFirstName==null");
                    return ret;
                }
                values.put(KEY_USER_NIKE_NAME, mUserInfo.getUserNikeName());
                break;
            // This code has no column of its own, so the values stay empty.
            case USER_INFO_FAMILY_NAME:
                break;
            case USER_INFO_SEX:
                values.put(KEY_USER_SEX, mUserInfo.getUserSex());
                break;
            case USER_INFO_BIRTHDAY:
                if (mUserInfo.getUserBirthday() == null) {
                    HyLog.e("updateUserInfo getUserBirthday==null");
                    return ret;
                }
                values.put(KEY_USER_BIRTHDAY, mUserInfo.getUserBirthday());
                break;
            case USER_INFO_HEIGHT:
                values.put(KEY_USER_HEIGHT, mUserInfo.getUserHeight());
                break;
            case USER_INFO_WEIGHT:
                values.put(KEY_USER_WEIGHT, mUserInfo.getUserWeight());
                break;
            case USER_INFO_PORTRAIT:
                if (mUserInfo.getUserPortraitUrl() == null) {
                    HyLog.e("updateUserInfo getUserPortraitUrl==null");
                    return ret;
                }
                values.put(KEY_USER_PORTRAIT, mUserInfo.getUserPortraitUrl());
                break;
            // Writes the same four device columns with the same null-to-empty rules as the full
            // update, so passing a user with no device clears the stored binding.
            case USER_INFO_BIND_DEVICE:
                BindDevice device = mUserInfo.getBindDevice();
                if (device != null) {
                    String deviceAddress = device.getDeviceAddress();
                    String deviceName = device.getDeviceName();
                    DeviceVersion version = device.getDeviceVersion();
                    String versionStr = DeviceVersion.getVersionStringFromDeviceVersion(version);
                    String deviceSn = device.getDeviceSn();

                    deviceAddress = (deviceAddress == null) ? "" : deviceAddress;
                    deviceName = (deviceName == null) ? "" : deviceName;
                    versionStr = (versionStr == null) ? "" : versionStr;
                    deviceSn = (deviceSn == null) ? "" : deviceSn;

                    values.put(KEY_USER_BIND_DEVICE_DEVICE_ADDRESS, deviceAddress);
                    values.put(KEY_USER_BIND_DEVICE_DEVICE_NAME, deviceName);
                    values.put(KEY_USER_BIND_DEVICE_DEVICE_VERSION, versionStr);
                    values.put(KEY_USER_BIND_DEVICE_DEVICE_SN, deviceSn);
                } else {
                    values.put(KEY_USER_BIND_DEVICE_DEVICE_ADDRESS, "");
                    values.put(KEY_USER_BIND_DEVICE_DEVICE_NAME, "");
                    values.put(KEY_USER_BIND_DEVICE_DEVICE_VERSION, "");
                    values.put(KEY_USER_BIND_DEVICE_DEVICE_SN, "");
                }
                break;
            case USER_INFO_SYN_STATE:
                // Booleans are written as 1 or 0, matching the readers, which compare against 1.
                values.put(KEY_USER_SYN_STATE, mUserInfo.getSynState() ? 1 : 0);
                break;
            case USER_INFO_LOGIN_STATE:
                values.put(KEY_USER_LOGIN_STATE, mUserInfo.getLoginState() ? 1 : 0);
                break;
            // Only clears the scale address and name; no value is taken from the object.
            case USER_INFO_BIND_SCALE:
                values.put(KEY_USER_BIND_SCALE_ADDRESS, "");
                values.put(KEY_USER_BIND_SCALE_NAME, "");
                break;
            case USER_INFO_COUNTRY:
                values.put(KEY_USER_COUNTRY, mUserInfo.getUserCountry());
                break;
            case USER_INFO_INDUSTRIES:
                values.put(KEY_USER_INDUSTRIES, mUserInfo.getUserIndustries());
                break;
            case USER_INFO_JOB:
                values.put(KEY_USER_JOB, mUserInfo.getUserJob());
                break;
        }
        // SQLiteDatabase.update rejects empty values, so an order that filled nothing returns
        // false here instead of reaching the update.
        if (values.size() == 0) {
            return ret;
        }

        String whereClause = KEY_USER_ACCOUNT + "=?";
        String[] whereArgs = {mUserInfo.getUserAccount()};

        // The row is matched on the object's account; with no such row count is 0 and the method
        // returns false.
        int count = db.update("hy_users", values, whereClause, whereArgs);

        if (count > 0) {
            ret = true;
        }

        return ret;
    }

    /**
     * Looks up one account and returns its profile, or null when no row has it. isUserExist runs
     * first and opens and closes its own cursor; only then is the same query run again on the
     * cursor field. Only the first matching row is read.
     */
    public UserInfo getUserInfo(String userAccount) {
        UserInfo mUserInfo = null;
        if (isUserExist(userAccount)) {
            String SELECT_USER_TABLE = "select * from hy_users where user_account = ?";
            cursor = db.rawQuery(SELECT_USER_TABLE, new String[]{String.valueOf(userAccount)});
            // moveToFirst is called here for the log and again on the next line; both place the
            // cursor on the first row, so reading starts there either way.
            HyLog.e("getUserInfo cursor.moveToFirst() = " + cursor.moveToFirst());
            if (cursor.moveToFirst()) {
                String account = cursor.getString(cursor.getColumnIndex(KEY_USER_ACCOUNT));
                String userNikeName = cursor.getString(cursor.getColumnIndex(KEY_USER_NIKE_NAME));

                int userSex = cursor.getInt(cursor.getColumnIndex(KEY_USER_SEX));

                String userBirthday = cursor.getString(cursor.getColumnIndex(KEY_USER_BIRTHDAY));
                int userHeight = cursor.getInt(cursor.getColumnIndex(KEY_USER_HEIGHT));
                int userWeight = cursor.getInt(cursor.getColumnIndex(KEY_USER_WEIGHT));
                String portrait = cursor.getString(cursor.getColumnIndex(KEY_USER_PORTRAIT));

                String userCountry = cursor.getString(cursor.getColumnIndex(KEY_USER_COUNTRY));
                String userIndustries = cursor.getString(cursor.getColumnIndex(KEY_USER_INDUSTRIES));
                String userJob = cursor.getString(cursor.getColumnIndex(KEY_USER_JOB));

                // The flags come from the stored row, so the result shows whether this account is
                // the logged-in one and whether it is still waiting for sync.
                int loginState = cursor.getInt(cursor.getColumnIndex(KEY_USER_LOGIN_STATE));
                boolean bLoginState = (loginState == 1) ? true : false;
                int synState = cursor.getInt(cursor.getColumnIndex(KEY_USER_SYN_STATE));
                boolean bSynState = (synState == 1) ? true : false;

                String deviceAddress = cursor.getString(cursor.getColumnIndex(KEY_USER_BIND_DEVICE_DEVICE_ADDRESS));
                String deviceName = cursor.getString(cursor.getColumnIndex(KEY_USER_BIND_DEVICE_DEVICE_NAME));
                String deviceVersion = cursor.getString(cursor.getColumnIndex(KEY_USER_BIND_DEVICE_DEVICE_VERSION));
                String deviceSn = cursor.getString(cursor.getColumnIndex(KEY_USER_BIND_DEVICE_DEVICE_SN));
                BindDevice bindDevice = null;
                // Same rule as the other readers: empty name or address gives a null bound device.
                if (!deviceName.isEmpty() && !deviceAddress.isEmpty()) {
                    bindDevice = new BindDevice(deviceName, deviceAddress, deviceVersion, deviceSn);
                }

                deviceAddress = cursor.getString(cursor.getColumnIndex(KEY_USER_BIND_SCALE_ADDRESS));
                deviceName = cursor.getString(cursor.getColumnIndex(KEY_USER_BIND_SCALE_NAME));
                int type = cursor.getInt(cursor.getColumnIndex(KEY_USER_BIND_SCALE_TYPE));

                // The cursor is closed after this block, and only when isUserExist found the
                // account; otherwise no second query is opened.
                mUserInfo = new UserInfo(account, userNikeName, userSex, userBirthday, userHeight, userWeight, portrait, userCountry, userIndustries, userJob, bLoginState, bSynState, bindDevice);
            }
            cursor.close();
        }
        return mUserInfo;
    }

    /**
     * Returns the first row that has the login flag set to 1 and the sync flag set to 0, or null.
     * This uses the same 1 and 0 values that updateUserInfo writes for true and false states.
     */
    public UserInfo getUnSynUser() {
        UserInfo mUserInfo = null;
        String SELECT_USER_TABLE = "select * from hy_users where user_login =? and user_syn =? ";
        cursor = db.rawQuery(SELECT_USER_TABLE, new String[]{"1", "0"});
        HyLog.e("getUserInfo cursor.moveToFirst() = " + cursor.moveToFirst());
        // Only the first matching row is read, even when several rows are logged in and unsynced.
        if (cursor.moveToFirst()) {
            String userAccount = cursor.getString(cursor.getColumnIndex(KEY_USER_ACCOUNT));
            String userNikeName = cursor.getString(cursor.getColumnIndex(KEY_USER_NIKE_NAME));
            int userSex = cursor.getInt(cursor.getColumnIndex(KEY_USER_SEX));
            String userBirthday = cursor.getString(cursor.getColumnIndex(KEY_USER_BIRTHDAY));
            int userHeight = cursor.getInt(cursor.getColumnIndex(KEY_USER_HEIGHT));
            int userWeight = cursor.getInt(cursor.getColumnIndex(KEY_USER_WEIGHT));
            String portrait = cursor.getString(cursor.getColumnIndex(KEY_USER_PORTRAIT));

            String userCountry = cursor.getString(cursor.getColumnIndex(KEY_USER_COUNTRY));
            String userIndustries = cursor.getString(cursor.getColumnIndex(KEY_USER_INDUSTRIES));
            String userJob = cursor.getString(cursor.getColumnIndex(KEY_USER_JOB));

            int loginState = cursor.getInt(cursor.getColumnIndex(KEY_USER_LOGIN_STATE));
            boolean bLoginState = (loginState == 1) ? true : false;
            int synState = cursor.getInt(cursor.getColumnIndex(KEY_USER_SYN_STATE));
            boolean bSynState = (synState == 1) ? true : false;

            String deviceAddress = cursor.getString(cursor.getColumnIndex(KEY_USER_BIND_DEVICE_DEVICE_ADDRESS));
            String deviceName = cursor.getString(cursor.getColumnIndex(KEY_USER_BIND_DEVICE_DEVICE_NAME));
            String deviceVersion = cursor.getString(cursor.getColumnIndex(KEY_USER_BIND_DEVICE_DEVICE_VERSION));
            String deviceSn = cursor.getString(cursor.getColumnIndex(KEY_USER_BIND_DEVICE_DEVICE_SN));
            BindDevice bindDevice = null;
            // Same device rule as the other readers: both name and address must be non-empty.
            if (!deviceName.isEmpty() && !deviceAddress.isEmpty()) {
                bindDevice = new BindDevice(deviceName, deviceAddress, deviceVersion, deviceSn);
            }

            mUserInfo = new UserInfo(userAccount, userNikeName, userSex, userBirthday, userHeight, userWeight, portrait, userCountry, userIndustries, userJob, bLoginState, bSynState, bindDevice);
        }
        // Closed whether or not a row was found, so the method returns null with no cursor left
        // open.
        cursor.close();
        return mUserInfo;
    }

}
