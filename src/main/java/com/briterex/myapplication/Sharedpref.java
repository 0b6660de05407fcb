/*
 * Wraps one SharedPreferences instance together with a single editor created in the constructor.
 * Each save and clear call commits that editor synchronously. Reads fall back to "" for strings
 * and -1 for numbers.
 */
package com.briterex.myapplication;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

/*this class is a wrapper class of sharedpreference, it has methods which can be reused*/

public class Sharedpref {

    SharedPreferences mSharedPref;
    SharedPreferences.Editor mEditor;

    public Sharedpref(SharedPreferences mSharedPref) {
        this.mSharedPref = mSharedPref;
        mEditor = this.mSharedPref.edit();
    }

    public void save(String key, String value) {
        // A null or empty value is ignored, so the key keeps its previous value instead of being
        // cleared.
        if (!TextUtils.isEmpty(value)) {
            mEditor.putString(key, value);
            mEditor.commit();
        }
    }

    public void save(String key, long value) {
        mEditor.putLong(key, value);
        mEditor.commit();
    }

    public void save(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    public void save(String key, Set<String> values) {
        mEditor.putStringSet(key, values);
        mEditor.commit();
    }

    public String getString(String key) {
        return mSharedPref.getString(key, "");
    }

    public int getInt(String key) {
        // The -1 default cannot be told apart from a stored -1.
        return mSharedPref.getInt(key, -1);
    }

    public long getLong(String key) {
        return mSharedPref.getLong(key, -1);
    }

    /**
     * Removes every key in the wrapped preferences file, not only the keys written through this
     * class.
     */
    public void clear() {
        mEditor.clear();
        mEditor.commit();
    }

}
