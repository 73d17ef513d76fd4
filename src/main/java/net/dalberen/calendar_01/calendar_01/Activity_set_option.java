/*
 * Lets the user change the stored options with one Spinner per option slot and reports the changes
 * back to the caller. onCreate reads the option array with set_option.get_option, applies the
 * theme and locale before the layout is inflated, and moves each spinner to the position get_pos
 * works out from its slot, keeping that start position in pre_pos. Save compares each spinner with
 * pre_pos, writes only the changed slots back into option_ary, stores the whole array and builds
 * the result extras. Cancel finishes without storing anything.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import java.util.Locale;

/**
 * 設定画面 (started by MainActivity.call_menu04 for a result).
 * One Spinner per option slot. Save stores the changed slots with set_option and returns
 * RESULT_OK with the extras MainActivity.onActivityResult reads; Back or cancel returns
 * RESULT_CANCELED and stores nothing.
 */
public class Activity_set_option extends Activity {
    /** Option slot of each spinner: theme 3, language 9, save location 0, calendar mode 15,
     *  task list mode 13, font size 19, task icon button 25. */
    static final int[] OPT_IDX = {3, 9, 0, 15, 13, 19, 25};
    /**
     * SP_ID[i] is the spinner for slot OPT_IDX[i], so the two arrays must keep the same order and
     * length; every loop walks them with one index.
     */
    static final int[] SP_ID = {R.id.opt_color_sp, R.id.opt_lang_sp, R.id.opt_save_dist_sp,
            R.id.opt_cl_mode_sp, R.id.opt_list_mode_sp, R.id.opt_font_size_sp, R.id.opt_task_icon_sp};

    Spinner[] opt_sp = new Spinner[SP_ID.length];
    /**
     * Position each spinner started at; save_option counts a slot as changed only when the
     * selection differs from this.
     */
    int[] pre_pos = new int[SP_ID.length];
    String[] option_ary;

    common common = new common();
    set_option set_option = new set_option();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before anything else because the theme must be set before super.onCreate and the
        // locale before setContentView, or the inflated views would keep the default theme and
        // language.
        option_ary = set_option.get_option(getApplicationContext());
        // テーマと言語はMainActivityと同じ設定を使う
        setTheme(common.get_theme_id(Integer.parseInt(option_ary[3])));
        super.onCreate(savedInstanceState);
        setLocale(Integer.parseInt(option_ary[9]));
        setContentView(R.layout.activity_set_option);

        for (int i = 0; i < SP_ID.length; i++) {
            opt_sp[i] = findViewById(SP_ID[i]);
            // get_pos calls opt_sp[i].getCount, so the spinner has to be found on the line above
            // before get_pos runs.
            pre_pos[i] = get_pos(i);
            opt_sp[i].setSelection(pre_pos[i]);
        }

        findViewById(R.id.opt_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save_option();
            }
        });
        findViewById(R.id.opt_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /** Spinner position of the stored value; the font size (15..35 dp, default 20) goes to the nearest step of 5. */
    int get_pos(int i) {
        String val = option_ary[OPT_IDX[i]];
        int pos;
        if (OPT_IDX[i] == 19) {
            int size = common.isNumber(val) ? Integer.parseInt(val) : 20;
            // Rounds to the nearest step of 5 counted from 15: 22 gives (22-15+2)/5 = 9/5 = 1 (the
            // 20 entry), 23 gives 10/5 = 2 (the 25 entry), and the default 20 gives 7/5 = 1.
            pos = (size - 15 + 2) / 5;
        } else {
            // Other slots store the spinner position itself, so the stored text is an index; a
            // value common.isNumber rejects gives position 0.
            pos = common.isNumber(val) ? Integer.parseInt(val) : 0;
        }
        // Clamps the result into the spinner's range: a stored 40 gives 27/5 = 5, which is kept
        // only if the spinner has at least six entries, and a negative position becomes 0.
        return Math.max(0, Math.min(pos, opt_sp[i].getCount() - 1));
    }

    /**
     * Stores the slots whose spinner was changed and returns to MainActivity. Theme and language
     * restart it through pre_color_flg / pre_lang_flg; the save location and the calendar mode are
     * read only when MainActivity starts, so they ask for the restart with app_restart_flg.
     */
    void save_option() {
        // The old theme and language values are copied before the loop overwrites option_ary, so
        // MainActivity can compare them with the new stored ones.
        String pre_color_flg = option_ary[3];
        String pre_lang_flg = option_ary[9];
        int chg_save_dist_flg = 0;
        int app_restart_flg = 0;

        for (int i = 0; i < SP_ID.length; i++) {
            int pos = opt_sp[i].getSelectedItemPosition();
            // An unchanged spinner leaves its slot exactly as stored, even text that get_pos could
            // not parse.
            if (pos == pre_pos[i]) {
                continue;
            }
            // The font size slot stores the chosen label itself (for example "25"), which get_pos
            // turns back into a position; every other slot stores the index.
            option_ary[OPT_IDX[i]] = OPT_IDX[i] == 19 ? opt_sp[i].getSelectedItem().toString() : String.valueOf(pos);
            if (OPT_IDX[i] == 0) {
                chg_save_dist_flg = 1;
                app_restart_flg = 1;
            } else if (OPT_IDX[i] == 15) {
                app_restart_flg = 1;
            }
        }
        // Runs even when no spinner changed; option_ary then still holds the values read in
        // onCreate.
        set_option.set_option(getApplicationContext(), option_ary, 0);

        Intent intent = new Intent();
        intent.putExtra("pre_color_flg", pre_color_flg);
        intent.putExtra("pre_lang_flg", pre_lang_flg);
        // The text colours follow the theme palette (common.set_color), so this is the theme's previous value too.
        intent.putExtra("pre_font_color_flg", pre_color_flg);
        intent.putExtra("chg_save_dist_flg", chg_save_dist_flg);
        intent.putExtra("app_restart_flg", app_restart_flg);
        setResult(RESULT_OK, intent);
        finish();
    }

    /** Same locale handling as MainActivity.setLocale. */
    void setLocale(int lang_id) {
        String lang_cd = common.get_lang_val(lang_id);
        // "zh-rTW" is in resource-qualifier form, which new Locale would not split into language
        // and region, so it maps to Locale.TAIWAN; every other code is used as a language alone.
        Locale locale = lang_cd.equals("zh-rTW") ? Locale.TAIWAN : new Locale(lang_cd);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Runs before setContentView in onCreate, so the layout's strings come from the chosen
        // locale.
        getResources().updateConfiguration(config, null);
    }
}
