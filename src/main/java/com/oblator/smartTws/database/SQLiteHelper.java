/*
 * Opens the app's SQLite file through SQLiteOpenHelper and defines its schema. A shared instance
 * comes from getInstance. The file name is read from static DB_NAME when a helper is built, so
 * setApplicationDB must run first to take effect. On a new file onCreate makes the user table.
 * onDeleteUser and onDowngrade drop five tables by name and rebuild that schema, losing all rows,
 * while onUpgrade only logs.
 */
package com.oblator.smartTws.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oblator.smartTws.HyLog;

/**
 * SQLite帮助类
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Schema version passed to SQLiteOpenHelper; the framework calls onUpgrade or onDowngrade when
     * the stored version is lower or higher than this.
     */
    public static final int BaseVersion = 1;

    /**
     * 数据库名字
     */
    private static String DB_NAME = "hy_healthy.db";

    /**
     * For app_name "demo" the file becomes "demo_sports.db"; a helper already built keeps the name
     * it was given.
     */
    public static void setApplicationDB(String app_name) {
        DB_NAME = app_name + "_sports.db";
        HyLog.e("setApplicationDB app_name = " + DB_NAME);
    }


    /**
     * 用户插入数据表
     */
    public final static String USER_TB_NAME = "hy_users";

    /**
     * 设置表
     */
    public final static String SETTINGS_TB_NAME = "hy_settings";

    /**
     * 版本表
     */
    public final static String VERSION_TB_NAME = "hy_device_version";

    /**
     * 位置表
     */
    public final static String LOCATION_TB_NAME = "hy_location";

    /**
     * 网络消息提示表
     */
    public final static String NETWORK_MSG_TB_NAME = "hy_network_msg";


    private static SQLiteHelper Instance;

    /**
     * Builds the shared helper on the first call and keeps that context; contexts passed later are
     * ignored.
     */
    public static SQLiteHelper getInstance(Context context) {
        if (Instance == null)
            Instance = new SQLiteHelper(context);
        return Instance;
    }

    public SQLiteHelper(Context context) {
        this(context, DB_NAME, null, BaseVersion);
    }

    public SQLiteHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 创建用户数据表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the database file is new. Of the five table names, only the user table is
        // created here.
        StringBuilder stringBuilder = new StringBuilder();
        //创建用户插入数据表
        stringBuilder.append("CREATE TABLE ").append(USER_TB_NAME).append(" (")
                .append("id INTEGER PRIMARY KEY, ")
                .append("user_account TEXT,")
                .append("user_login INTEGER,")
                .append("user_syn INTEGER,")
                .append("user_first_name TEXT,")
                .append("user_sex INTEGER,")
                .append("user_birthday TEXT,")
                .append("user_height INTEGER,")
                .append("user_weight INTEGER,")
                .append("user_portrait TEXT,")
                .append("user_country TEXT,")
                .append("user_industries TEXT,")
                .append("user_job TEXT,")
                .append("user_bind_scale_address TEXT,")
                .append("user_bind_scale_name TEXT,")
                .append("user_bind_scale_type INTEGER,")
                .append("user_Bind_Device_device_address TEXT,")
                .append("user_Bind_Device_device_name TEXT,")
                .append("user_Bind_Device_device_sn TEXT,")
                .append("user_Bind_Device_device_version TEXT");
        // The last column has no trailing comma, so adding a column after it needs a comma on the
        // line before. id INTEGER PRIMARY KEY is SQLite's row id and is filled in when an insert
        // leaves it out.
        stringBuilder.append(");");
        db.execSQL(stringBuilder.toString());
    }

    /**
     * 清理sqlite数据
     */
    public void onDeleteUser(Context context) {
        // Uses the shared helper from getInstance, not necessarily this object, so the drops hit
        // the file that helper opened.
        SQLiteHelper sqLiteHelper = SQLiteHelper.getInstance(context);
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + USER_TB_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SETTINGS_TB_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + VERSION_TB_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + LOCATION_TB_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + NETWORK_MSG_TB_NAME);

        // Recreates the schema at once so later queries still find the user table, now empty.
        onCreate(db);
    }

    /**
     * 数据库回退到最原始的版本
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + USER_TB_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SETTINGS_TB_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + VERSION_TB_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + LOCATION_TB_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + NETWORK_MSG_TB_NAME);
        onCreate(db);
    }

    /**
     * 处理数据库升级
     *
     * @param oldVersion 旧版本号
     * @param newVersion 新版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs the two versions; no table changes when the version rises.
        HyLog.e("SQL-------> onUpgrade  oldVersion = " + oldVersion + "   newVersion = " + newVersion);
    }

    /**
     * 更新版本时，修改数据库的字段名及类型
     *
     * @param db         数据库操作类
     * @param beforeName 更新前字段
     * @param afterName  更新后字段
     * @param type       更新后字段类型
     */
    public void updateColumn(SQLiteDatabase db, String beforeName, String afterName, String type) {
        // Any SQL error is caught and printed, so callers get no signal that the change failed.
        // Only the user table is targeted.
        try {
            String sql = "ALTER TABLE " + USER_TB_NAME + " CHANGE " + beforeName + " " + afterName + " " + type;
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
