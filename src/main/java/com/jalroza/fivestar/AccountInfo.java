/*
 * Holds activation details in public fields and persists them in the private "ActivationInfo"
 * preferences file. getInstance builds one shared instance on first call and loads every field
 * from preferences, each null when its key is missing; callers change fields on that instance and
 * call save to write them all back.
 */
package com.jalroza.fivestar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class to hold user account information
 */
public class AccountInfo {
    public String username;
    public String password;
    public String expireDate;
    /**
     * getInstance overwrites this with the stored value, or null, so this default only lasts on
     * instances made with new.
     */
    public String apiKey = "11112222";
    public String userAgent;
    public String codeId;
    /** Activation code in use; set on activation and sent by the API calls. */
    public String code;
    public String host;
    public String apkPage;

    private static AccountInfo instance;

    public static AccountInfo getInstance() {
        // Built once and then returned unchanged; later changes to the file are not re-read.
        if (instance == null) {
            SharedPreferences settings = MyApplication.getInstance().getSharedPreferences("ActivationInfo", Context.MODE_PRIVATE);
            instance = new AccountInfo();
            instance.apiKey = settings.getString("key", null);
            instance.expireDate = settings.getString("expire", null);
            instance.username = settings.getString("username", null);
            instance.password = settings.getString("password", null);
            instance.codeId = settings.getString("code_id", null);
            instance.host = settings.getString("host", null);
            instance.apkPage = settings.getString("apk_page", null);
            instance.userAgent = settings.getString("user_agent", null);
        }
        return instance;
    }

    /**
     * Save user info to application preference
     */
    public void save() {
        SharedPreferences settings = MyApplication.getInstance().getSharedPreferences("ActivationInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("key", apiKey);
        editor.putString("expire", expireDate);
        editor.putString("username", username);
        editor.putString("password", password);
        editor.putString("code_id", codeId);
        editor.putString("host", host);
        editor.putString("apk_page", apkPage);
        editor.putString("user_agent", userAgent);
        // apply writes asynchronously, while the shared instance already holds the new values.
        editor.apply();
    }


}
