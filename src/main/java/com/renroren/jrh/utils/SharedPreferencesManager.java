/*
 * Stores app settings as strings and booleans in one private SharedPreferences file through a
 * lazily created singleton. initWithContext must be called before any getter or setter, since each
 * one opens the file through the stored context. The public constants name the keys callers use.
 * Null keys or values are turned into defaults or ignored rather than raising errors.
 */
package com.renroren.jrh.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {

    /**
     * Stays null until initWithContext runs; every read and write dereferences it.
     */
    private Context mContext = null;
    public final static String SHAREDPREFERENCES_KEY_ISFIRSTRUN = "isfirstrun";
    public final static String SHAREDPREFERENCES_KEY_TOKEN = "logintoken";
    public final static String SHAREDPREFERENCES_KEY_USERMOBILE = "usermobile";
    public final static String SHAREDPREFERENCES_KEY_UESRPASSWD = "userpasswd";
    public final static String SHAREDPREFERENCES_KEY_HTMLPATH = "htmlpath";

    public final static String SHAREDPREFERENCES_KEY_ISSETGESTURE = "issetgesture";
    public final static String SHAREDPREFERENCES_KEY_NEEDUPDATEGESTURE = "isNeedUpdateGesture";

    public final static String SHAREDPREFERENCES_KEY_UPGRADE_VERSIONCODE = "versioncode";
    public final static String SHAREDPREFERENCES_KEY_UPGRADETIME = "upgradetime";
    public final static String SHAREDPREFERENCES_KEY_UPGRADISFORCE = "upgradeisforce";
    public final static String SHAREDPREFERENCES_KEY_HAVANEWVERSION = "havanewversion";
    /**
     * Every getter and setter reads and writes this single file.
     */
    private final static String SHAREDPREFERENCES_FILE_NAME = "renroren";

    public final static String SHAREDPREFERENCES_VALUE_UPGRADE_DEFAULTVERSIONCODE = "32";

    private SharedPreferencesManager() {
    }

    private Object readResolve() {
        return getInstance();
    }

    public static SharedPreferencesManager getInstance() {
        // The holder class is initialised on the first call, so the instance is built once,
        // lazily, with thread safety from class initialisation.
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static final SharedPreferencesManager INSTANCE = new SharedPreferencesManager();
    }

    public void initWithContext (Context context){
        // Calling this again replaces the context for all later calls.
        mContext = context;
    }

    public String getStringValue(String strKey,String defaultValue) {

        // Returns an empty string, not the default, when either argument is null.
        if (null == strKey ||null == defaultValue){
            return "";
        }

        SharedPreferences sharedPreferences =
                mContext.getSharedPreferences(SHAREDPREFERENCES_FILE_NAME,
                        Context.MODE_PRIVATE);
        // Gives defaultValue when the key is absent from the file.
        return sharedPreferences.getString(strKey,defaultValue);
    }

    public boolean getBooleanValue (String strKey, boolean defaultValue){
        // A null key yields the default without touching the context.
        if(null == strKey){
            return defaultValue;
        }
        SharedPreferences sharedPreferences =
                mContext.getSharedPreferences(SHAREDPREFERENCES_FILE_NAME,
                        Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(strKey,defaultValue);
    }

    public void updateStringValue(String strKey,String value){
        // A null key or value is dropped silently, so nothing is written or removed.
        if(null == strKey || null == value){
            return;
        }
        SharedPreferences sharedPreferences =
                mContext.getSharedPreferences(SHAREDPREFERENCES_FILE_NAME,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(strKey,value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value.
        editor.apply();
    }
    public void updateBooleanValue (String strKey,boolean value){
        // A null key is ignored, and the boolean value is not stored.
        if(null == strKey){
            return;
        }
        SharedPreferences sharedPreferences =
                mContext.getSharedPreferences(SHAREDPREFERENCES_FILE_NAME,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(strKey,value);
        editor.apply();
    }
}
