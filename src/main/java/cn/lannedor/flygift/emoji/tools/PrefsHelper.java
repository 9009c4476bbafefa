/*
 * Lazily created singleton over one private preferences file, offering string get and put plus a
 * boolean read parsed from the stored string.
 */
package cn.lannedor.flygift.emoji.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference辅助类及单例
 *
 */
public class PrefsHelper {

    private static SharedPreferences.Editor editor = null;
    private static SharedPreferences prefs = null;
    private static PrefsHelper instance = null;
    private static String prefsName = "jprefence";

    private PrefsHelper(Context context) {
        if(context != null){
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }

    /**
     * The first call's context fixes the instance; if that context was null, prefs stays null for
     * good, so reads return null and writes do nothing.
     */
    public static PrefsHelper getInstance(Context context) {
        if(instance == null) {
            instance = new PrefsHelper(context);
        }
        return instance;
    }

    public String getString(String key) {
        String value = null;
        if (prefs != null) {
            // A missing key returns the empty string.
            value = prefs.getString(key, "");
        }
        return value;
    }

    public void putString(String key, String value) {
        if (editor != null) {
            editor.putString(key, value);
            // commit writes synchronously before returning.
            editor.commit();
        }
    }

    public Boolean getBoolean(String key) {
        // Only a stored value equal to true, ignoring case, gives true; missing keys and any other
        // text give false.
        return Boolean.valueOf(getString(key)).booleanValue();
    }

}
