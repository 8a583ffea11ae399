/*
 * Stores and reads the user's person type in a private preferences file through a lazily created
 * shared instance.
 */
package com.velleno.bodhi.community.cn.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSharedPreferences {

    public UserSharedPreferences(Context context) {
        // The preferences object is static, so any constructor call, even one outside getinstance,
        // replaces the object every instance reads.
        sharedPreferences = context.getSharedPreferences("handHeldTerminal", Context.MODE_PRIVATE);
    }

    private static SharedPreferences sharedPreferences;

    private static UserSharedPreferences userSharedPreferences;

    public static UserSharedPreferences getinstance(Context context) {
        if (userSharedPreferences == null)
            userSharedPreferences = new UserSharedPreferences(context);
        return userSharedPreferences;
    }

    public void savePersonType(String personType) {
        // commit writes synchronously on the calling thread, and its boolean result is not used.
        sharedPreferences.edit().putString("PersonType", personType).commit();
    }

    public String getPersonType() {
        // Returns null when no type has been saved.
        return sharedPreferences.getString("PersonType", null);
    }

}
