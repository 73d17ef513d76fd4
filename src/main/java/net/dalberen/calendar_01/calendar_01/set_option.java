/*
 * Reads and writes 30 option slots under the keys "0" to "29". get_option fills a new array on
 * every call and copies slot 10 into pre_aldate as a side effect. set_option writes all given
 * slots in one commit.
 */
package net.dalberen.calendar_01.calendar_01;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App options, one string per slot, kept in the app's private SharedPreferences so they survive a
 * restart. A slot never saved (or saved as null) reads as its default.
 */
public class set_option {
    static final String PREF_NM = "set_option";
    static final int OPTION_CNT = 30;

    /** Previous reminder check time ("yyyy/MM/dd HH:mm"), slot 10 of the last get_option. */
    static String pre_aldate;

    /**
     * Start values. Slot 0 storage location, 1, 3 theme, 8 task colours on, 9 language, 13 task
     * list mode, 15 calendar mode, 22 save-location notice, 25 task icon button shown.
     */
    static String get_default(int idx) {
        switch (idx) {
            // Every other slot has no default and reads as null until it is saved.
            case 0: case 1: case 3: case 8: case 9: case 13: case 15: case 22: case 25:
                return "0";
            default:
                return null;
        }
    }

    /** A fresh copy of all option slots. */
    public String[] get_option(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NM, Context.MODE_PRIVATE);
        String[] option_ary = new String[OPTION_CNT];
        for (int i = 0; i < OPTION_CNT; i++) {
            option_ary[i] = pref.getString(String.valueOf(i), get_default(i));
        }
        // Only updated here, so it holds what the latest get_option read, not necessarily the last
        // saved value.
        pre_aldate = option_ary[10];
        return option_ary;
    }

    /** Stores every slot of option_ary; a null slot goes back to its default. */
    public void set_option(Context context, String[] option_ary, int flg) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NM, Context.MODE_PRIVATE).edit();
        // A shorter array leaves the higher slots as they are: with 26 entries, slots 26 to 29
        // keep their stored values.
        for (int i = 0; i < OPTION_CNT && i < option_ary.length; i++) {
            if (option_ary[i] == null) {
                // Removing the key makes the next get_option return get_default instead, for
                // example "0" for slot 15 and null for slot 16.
                editor.remove(String.valueOf(i));
            } else {
                editor.putString(String.valueOf(i), option_ary[i]);
            }
        }
        // commit writes before it returns, so a get_option straight afterwards sees the new
        // values.
        editor.commit();
    }
}
