/*
 * Stores and reads single primitive or String values in the private preferences file
 * "bes_app_config", choosing the typed SharedPreferences call from the runtime class of the value
 * or default. Short and Byte are widened to int, and Double is narrowed to float, on both write
 * and read. A value must therefore be read with the same kind of default it was written with, and
 * it comes back as Integer or Float rather than its original wrapper. Writes and removals use
 * commit, which writes synchronously.
 */
package com.oblator.smartTws.ota.bes.bessdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference相关操作接口。提供一系列静态方式
 */
public class SPHelper {

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("bes_app_config", Context.MODE_PRIVATE);
    }

    /**
     * 通用方法，保存基本类型的值（Integer,Short,Byte,Float,Double,Long,Boolean,String）
     * @param key key
     * @param obj value
     * @param context Context
     */
    public static void putPreference(Context context, String key, Object obj) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Any other type, including null, matches no branch, so commit runs with nothing changed.
        if (obj instanceof Integer) {
            editor.putInt(key, (Integer) obj);
        }else if (obj instanceof Short) {
            editor.putInt(key, (Short) obj);
        } else if (obj instanceof Byte) {
            editor.putInt(key, (Byte) obj);
        }else if (obj instanceof Float) {
            editor.putFloat(key, (Float) obj);
        } else if (obj instanceof Double) {
            editor.putFloat(key, (float)((double) obj));
        }else if (obj instanceof Long) {
            editor.putLong(key, (Long) obj);
        } else if (obj instanceof Boolean) {
            editor.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof String) {
            editor.putString(key, (String) obj);
        }
        editor.commit();
    }

    /**
     * 删除key的值
     */
    public static void removePreference(Context context, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key).commit();
    }

    /**
     * 通用方法：得到基本类型的值（Integer,Short,Byte,Float,Double,Long,Boolean,String）
     */
    public static Object getPreference(Context context, String key, Object defaultObject) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // An unsupported or null default returns null without reading the stored value.
        if(!(defaultObject instanceof Integer)
                && !(defaultObject instanceof Short)
                && !(defaultObject instanceof Byte)
                && !(defaultObject instanceof Float)
                && !(defaultObject instanceof Double)
                && !(defaultObject instanceof Long)
                && !(defaultObject instanceof Boolean)
                && !(defaultObject instanceof String)) {
            return null;
        }

        if (defaultObject instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Short) {
            // Shorts and Bytes were stored with putInt, so they are read with getInt and returned
            // as Integer; for example, default (short) 5 with nothing stored yields Integer 5.
            return sharedPreferences.getInt(key, (Short) defaultObject);
        } else if (defaultObject instanceof Byte) {
            return sharedPreferences.getInt(key, (Byte) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Double) {
            // Double 1.1 comes back as a Float close to 1.1, since only float precision is stored.
            return sharedPreferences.getFloat(key, (float)((double) defaultObject));
        } else if (defaultObject instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof String) {
            return sharedPreferences.getString(key, (String) defaultObject);
        }
        return null;
    }
}
