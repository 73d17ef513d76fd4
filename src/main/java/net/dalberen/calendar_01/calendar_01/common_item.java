/*
 * Stores the selected tab number in its own private SharedPreferences file; get_tab_no reads it
 * and clear_common_item puts it back to "0".
 */
package net.dalberen.calendar_01.calendar_01;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Items shared between screens for the running session: the selected tab number.
 */
public class common_item {
    static final String PREF_NM = "common_item";
    static final String KEY_TAB_NO = "tab_no";

    /** Selected tab index as a digit string, "0" by default. */
    public String get_tab_no(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NM, Context.MODE_PRIVATE);
        String tab_no = pref.getString(KEY_TAB_NO, "0");
        // A stored value that common.isNumber rejects also falls back to "0", so a bad value reads
        // as the first tab.
        return common.isNumber(tab_no) ? tab_no : "0";
    }

    /** Resets the shared items to their start values. */
    public void clear_common_item(Context context, int opt_flg) {
        context.getSharedPreferences(PREF_NM, Context.MODE_PRIVATE).edit()
                .putString(KEY_TAB_NO, "0").apply();
    }
}
