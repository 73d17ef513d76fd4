/*
 * Keeps note file names in hist.csv, oldest first: set_hist_csv and del_hist_csv both rebuild the
 * list through read_list, which drops blank lines and every copy of the given name, then write the
 * whole list back with save_list, so adding a name moves it to the end instead of duplicating it.
 */
package net.dalberen.calendar_01.calendar_01;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * History of note file names, kept as one name per line in a CSV file in private storage.
 */
public class common_hist {
    static final String HIST_FILE_NM = "hist.csv";

    public String[] get_hist_csv(Context context) {
        String data = common.file_pref_open(context, HIST_FILE_NM);
        // A missing or empty file reads as no history, never as one empty entry.
        if (data == null || data.equals("")) {
            return new String[0];
        }
        // Every saved name ends with "\n" and split drops the trailing empty piece, so "a\nb\n"
        // gives {"a", "b"}.
        return data.split("\n");
    }

    public void set_hist_csv(Context context, String file_nm) {
        if (file_nm == null || file_nm.equals("")) {
            return;
        }
        List<String> list = read_list(context, file_nm);
        list.add(file_nm);
        save_list(context, list);
    }

    public void del_hist_csv(Context context, String file_nm) {
        save_list(context, read_list(context, file_nm));
    }

    /** History without file_nm and empty entries. */
    private List<String> read_list(Context context, String file_nm) {
        List<String> list = new ArrayList<>();
        for (String s : get_hist_csv(context)) {
            if (!s.equals("") && !s.equals(file_nm)) {
                list.add(s);
            }
        }
        return list;
    }

    private void save_list(Context context, List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(s).append("\n");
        }
        common.file_pref_save(context, HIST_FILE_NM, sb.toString());
    }
}
