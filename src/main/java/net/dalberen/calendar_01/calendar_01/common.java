/*
 * Stateless helpers plus one piece of state: the colour resource fields, which start at PALETTE
 * row 0 and which set_color refills from another row. The date helpers share one text form,
 * "yyyy/MM/dd HH:mm:ss"; ex_date splits it, and to_calendar parses it as a UTC midnight so day
 * counts come out exact. The file helpers build paths under the save root from get_seve_dir, which
 * follows option 0. set_AlertReceiver reads the timer table, sets or cancels a single alarm
 * through remind_intent, and fills option 10 the first time.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers: dates and times as text, save folders and note files, colour palettes and
 * themes, languages, and the reminder alarm.
 */
public class common {
    /** Palettes of colour codes "0".."5" (resource suffixes _bs, _ye, _pi, _gr, _bl, _blk). */
    static final int[][] PALETTE = {
            {R.color.tab_sel_on_bs, R.color.tab_sel_off_bs, R.color.text_bs, R.color.text_02_bs, R.color.edittext_bg_bs,
                    R.color.app_fragment_bg_bs, R.color.app_menu_background_bs, R.color.tag_bg_bs,
                    R.color.button_01_bs, R.color.button_02_bs, R.color.color_primary_bs},
            {R.color.tab_sel_on_ye, R.color.tab_sel_off_ye, R.color.text_ye, R.color.text_02_ye, R.color.edittext_bg_ye,
                    R.color.app_fragment_bg_ye, R.color.app_menu_background_ye, R.color.tag_bg_ye,
                    R.color.button_01_ye, R.color.button_02_ye, R.color.color_primary_ye},
            {R.color.tab_sel_on_pi, R.color.tab_sel_off_pi, R.color.text_pi, R.color.text_02_pi, R.color.edittext_bg_pi,
                    R.color.app_fragment_bg_pi, R.color.app_menu_background_pi, R.color.tag_bg_pi,
                    R.color.button_01_pi, R.color.button_02_pi, R.color.color_primary_pi},
            {R.color.tab_sel_on_gr, R.color.tab_sel_off_gr, R.color.text_gr, R.color.text_02_gr, R.color.edittext_bg_gr,
                    R.color.app_fragment_bg_gr, R.color.app_menu_background_gr, R.color.tag_bg_gr,
                    R.color.button_01_gr, R.color.button_02_gr, R.color.color_primary_gr},
            {R.color.tab_sel_on_bl, R.color.tab_sel_off_bl, R.color.text_bl, R.color.text_02_bl, R.color.edittext_bg_bl,
                    R.color.app_fragment_bg_bl, R.color.app_menu_background_bl, R.color.tag_bg_bl,
                    R.color.button_01_bl, R.color.button_02_bl, R.color.color_primary_bl},
            {R.color.tab_sel_on_blk, R.color.tab_sel_off_blk, R.color.text_blk, R.color.text_02_blk, R.color.edittext_bg_blk,
                    R.color.app_fragment_bg_blk, R.color.app_menu_background_blk, R.color.tag_bg_blk,
                    R.color.button_01_blk, R.color.button_02_blk, R.color.color_primary_blk},
    };
    /**
     * Same order as the PALETTE rows, so one colour code picks both its palette and its theme.
     */
    static final int[] THEME_ID = {R.style.AppTheme_bs, R.style.AppTheme_ye, R.style.AppTheme_pi,
            R.style.AppTheme_gr, R.style.AppTheme_bl, R.style.AppTheme_blk};
    /**
     * The index is the task icon id, 0 to 33; get_task_icon_img guards the range.
     */
    static final int[] TASK_ICON_IMG = {
            R.drawable.task_icon_img_00, R.drawable.task_icon_img_01, R.drawable.task_icon_img_02,
            R.drawable.task_icon_img_03, R.drawable.task_icon_img_04, R.drawable.task_icon_img_05,
            R.drawable.task_icon_img_06, R.drawable.task_icon_img_07, R.drawable.task_icon_img_08,
            R.drawable.task_icon_img_09, R.drawable.task_icon_img_10, R.drawable.task_icon_img_11,
            R.drawable.task_icon_img_12, R.drawable.task_icon_img_13, R.drawable.task_icon_img_14,
            R.drawable.task_icon_img_15, R.drawable.task_icon_img_16, R.drawable.task_icon_img_17,
            R.drawable.task_icon_img_18, R.drawable.task_icon_img_19, R.drawable.task_icon_img_20,
            R.drawable.task_icon_img_21, R.drawable.task_icon_img_22, R.drawable.task_icon_img_23,
            R.drawable.task_icon_img_24, R.drawable.task_icon_img_25, R.drawable.task_icon_img_26,
            R.drawable.task_icon_img_27, R.drawable.task_icon_img_28, R.drawable.task_icon_img_29,
            R.drawable.task_icon_img_30, R.drawable.task_icon_img_31, R.drawable.task_icon_img_32,
            R.drawable.task_icon_img_33};
    /** Language codes by language id (option 9). */
    static final String[] LANG_CD = {"ja", "en", "zh-rTW"};

    /**
     * Folder name under the storage root that option 0 chooses; see get_seve_dir.
     */
    static final String SAVE_DIR_NM = "note";
    static final String SYSTEM_DIR_NM = "system";
    /**
     * Subfolder of the save root that get_tab_note_bk_file_list lists.
     */
    static final String BACKUP_DIR_NM = "backup";
    /**
     * Added by chk_extension and used when probing for new note names.
     */
    static final String EXTENSION = ".txt";
    /**
     * Private file that set_tab_info overwrites with one line per tab.
     */
    static final String TAB_INFO_NM = "tab_info.csv";

    // Palette of the last set_color (resource ids); palette 0 until then.
    int tab_sel_on = PALETTE[0][0];
    int tab_sel_off = PALETTE[0][1];
    int color_text = PALETTE[0][2];
    int color_text_02 = PALETTE[0][3];
    int color_edittext_bg = PALETTE[0][4];
    int app_fragment_bg = PALETTE[0][5];
    int app_menu_background = PALETTE[0][6];
    int tag_bg = PALETTE[0][7];
    int button_01_color = PALETTE[0][8];
    int button_02_color = PALETTE[0][9];
    int colorPrimary = PALETTE[0][10];

    //---------------------------------------------------------------------------------------------
    // colours, themes
    //---------------------------------------------------------------------------------------------
    /** Loads the palette of colour code "0".."5"; returns 1, or 0 (fields unchanged) for other values. */
    public int set_color(String code) {
        // Checked first so that non-numbers return 0 instead of throwing from parseInt; "7" passes
        // here but fails the range test below.
        if (!isNumber(code)) {
            return 0;
        }
        int idx = Integer.parseInt(code);
        if (idx < 0 || idx >= PALETTE.length) {
            return 0;
        }
        // The columns follow the field order below, e.g. column 2 is the text colour.
        int[] p = PALETTE[idx];
        tab_sel_on = p[0];
        tab_sel_off = p[1];
        color_text = p[2];
        color_text_02 = p[3];
        color_edittext_bg = p[4];
        app_fragment_bg = p[5];
        app_menu_background = p[6];
        tag_bg = p[7];
        button_01_color = p[8];
        button_02_color = p[9];
        colorPrimary = p[10];
        return 1;
    }

    /** Theme of colour code 0..5 (other values give theme 0). */
    public int get_theme_id(int code) {
        // Out-of-range codes such as -1 or 9 fall back to the first theme instead of throwing.
        return (code >= 0 && code < THEME_ID.length) ? THEME_ID[code] : THEME_ID[0];
    }

    /** ARGB colour of a theme attribute of the context's current theme (0 when unset). */
    public int get_color(Context context, int attr) {
        TypedValue tv = new TypedValue();
        // With resolveRefs true, references are followed; false means the theme lacks the
        // attribute.
        if (!context.getTheme().resolveAttribute(attr, tv, true)) {
            return 0;
        }
        // A literal colour: the ARGB value sits in data.
        if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return tv.data;
        }
        // Otherwise the value names a resource, which is loaded as a colour; a value that names no
        // resource gives 0.
        return tv.resourceId != 0 ? ContextCompat.getColor(context, tv.resourceId) : 0;
    }

    /** Weekday colour (R.color id) of today + day_offset. */
    public int get_week_color(Context context, int day_offset) {
        Calendar cal = Calendar.getInstance();
        // add carries over into months and years, e.g. offset -1 on the 1st gives the previous
        // month's last day.
        cal.add(Calendar.DATE, day_offset);
        return get_week_color_id(context, cal.getTime());
    }

    /** Weekday colour (R.color id) of the date; a null date counts as a weekday. */
    public int get_week_color_id(Context context, Date date) {
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int dow = cal.get(Calendar.DAY_OF_WEEK);
            // Only Sunday and Saturday have colours of their own; the other five days share one.
            if (dow == Calendar.SUNDAY) {
                return R.color.wg_cl_day_sun;
            } else if (dow == Calendar.SATURDAY) {
                return R.color.wg_cl_day_sat;
            }
        }
        return R.color.wg_cl_day_whi;
    }

    /** Weekday label (R.array.week_st, Sunday first) of "yyyy/MM/dd"; "" when not a date. */
    public String get_week_st(Context context, String yyyy_mm_dd) {
        Calendar cal = to_calendar(yyyy_mm_dd);
        if (cal == null) {
            return "";
        }
        String[] week_st = context.getResources().getStringArray(R.array.week_st);
        // DAY_OF_WEEK minus SUNDAY gives 0 for Sunday up to 6 for Saturday, so week_st needs seven
        // entries.
        return week_st[cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }

    /** Task icon drawable: 0..33 the icon, anything else the default icon. */
    public int get_task_icon_img(int id) {
        // E.g. 34 or -1 gives task_icon_img_def.
        return (id >= 0 && id < TASK_ICON_IMG.length) ? TASK_ICON_IMG[id] : R.drawable.task_icon_img_def;
    }

    //---------------------------------------------------------------------------------------------
    // language
    //---------------------------------------------------------------------------------------------
    /** Language code of the id: 0 "ja", 1 "en", 2 "zh-rTW", otherwise "" (device language). */
    public String get_lang_val(int lang_id) {
        // Ids outside 0..2 give an empty code.
        return (lang_id >= 0 && lang_id < LANG_CD.length) ? LANG_CD[lang_id] : "";
    }

    /** Language id of the code; "" takes the device language. Unknown languages give 1 (English). */
    public int get_lang_id(String lang_cd) {
        Locale locale = null;
        if (lang_cd == null || lang_cd.equals("")) {
            // Only this path sets locale, so the device region counts only when no code was given.
            locale = Resources.getSystem().getConfiguration().locale;
            lang_cd = locale.getLanguage();
        }
        if (lang_cd.equals("ja")) {
            return 0;
        }
        // Any given code other than "ja" or "zh-rTW", even "zh", gives 1, because locale stays
        // null.
        if (lang_cd.equals("zh-rTW") || (locale != null && locale.getLanguage().equals("zh")
                && locale.getCountry().equals("TW"))) {
            return 2;
        }
        return 1;
    }

    //---------------------------------------------------------------------------------------------
    // options
    //---------------------------------------------------------------------------------------------
    /** Counts one more app start in option 20 and stores it. */
    public void add_access_cnt(Context context) {
        // Reads all options, changes only index 20 and writes the whole array back.
        set_option set_option = new set_option();
        String[] option_ary = set_option.get_option(context);
        // A missing or non-numeric count restarts at 0, so "1" is stored.
        int cnt = isNumber(option_ary[20]) ? Integer.parseInt(option_ary[20]) : 0;
        option_ary[20] = String.valueOf(cnt + 1);
        set_option.set_option(context, option_ary, 0);
    }

    /** 0 when ads may be initialised. */
    public int chk_ad_date(String[] option_ary) {
        return 0;
    }

    //---------------------------------------------------------------------------------------------
    // dates and times
    //---------------------------------------------------------------------------------------------
    /** Now as "yyyy/MM/dd HH:mm:ss". */
    public static String getNowDate() {
        // Locale.US keeps the digits ASCII whatever the device language, so the other helpers can
        // parse them as numbers.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** "yyyy/MM/dd[ HH:mm[:ss]]" as {yyyy, MM, dd, HH, mm, ss}; missing parts are "". */
    public String[] ex_date(String date) {
        // Always six entries, so callers can index 0..5 without bounds checks.
        String[] result = {"", "", "", "", "", ""};
        if (date == null) {
            return result;
        }
        // The -1 limit keeps empty pieces; the time is taken from the last piece, so a date and a
        // time joined by two spaces still yield the time.
        String[] dt = date.trim().split(" ", -1);
        // A date with only a year and a month leaves dd empty.
        String[] ymd = dt[0].split("/", -1);
        for (int i = 0; i < 3 && i < ymd.length; i++) {
            result[i] = ymd[i];
        }
        if (dt.length > 1) {
            String[] hms = dt[dt.length - 1].split(":", -1);
            for (int i = 0; i < 3 && i < hms.length; i++) {
                result[3 + i] = hms[i];
            }
        }
        return result;
    }

    /** "HH:mm[:ss]" as {HH, mm[, ss]}; missing hour or minute is "00". */
    public String[] ex_time(String time) {
        // Splitting "" gives one empty piece, which the fallback below turns into "00".
        String[] hms = (time == null ? "" : time.trim()).split(":", -1);
        // Two or more pieces come back as split: "9:" gives {"9", ""}, and "9:5:0" gives three
        // entries.
        if (hms.length >= 2) {
            return hms;
        }
        // A single piece is an hour only: "9" gives {"9", "00"}.
        return new String[]{hms[0].equals("") ? "00" : hms[0], "00"};
    }

    /** "yyyy/M/d" as "yyyy/MM/dd"; other text is returned unchanged. */
    public String date_fchg(String date) {
        String[] ymd = ex_date(date);
        // Any non-numeric part, a missing one included, returns the input unchanged.
        if (!isNumber(ymd[0]) || !isNumber(ymd[1]) || !isNumber(ymd[2])) {
            return date;
        }
        // Zero-padded: year 5, month 3 and day 7 give 0005/03/07.
        return String.format(Locale.US, "%04d/%02d/%02d",
                Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
    }

    /** "H:m" as "HH:mm"; other text is returned unchanged. */
    public String time_fchg(String time) {
        String[] hm = ex_time(time);
        if (!isNumber(hm[0]) || !isNumber(hm[1])) {
            return time;
        }
        // "9:5" gives "09:05", and "9" gives "09:00" through ex_time.
        return String.format(Locale.US, "%02d:%02d", Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
    }

    /** Today + day_offset as "yyyy/MM/dd". */
    public String get_cl_date(int day_offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, day_offset);
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(cal.getTime());
    }

    /** Days from from_date to to_date ("yyyy/MM/dd", time part ignored, "" = today); 0 if not dates. */
    public static int diff_date(String from_date, String to_date) {
        // Both sides become UTC midnights, so the count is in whole days.
        Calendar from = to_calendar(from_date);
        Calendar to = to_calendar(to_date);
        if (from == null || to == null) {
            return 0;
        }
        return day_diff(from, to);
    }

    /** Days from cl_date ("" = today) to the same day add_month months later (negative for earlier). */
    public static int get_next_month(String cl_date, int add_month) {
        Calendar from = to_calendar(cl_date);
        if (from == null) {
            // An unparsable cl_date counts from today instead of failing.
            from = to_calendar("");
        }
        Calendar to = (Calendar) from.clone();
        // Calendar.add clamps the day: going from the 31st into a 30-day month lands on the 30th,
        // which gives 30.
        to.add(Calendar.MONTH, add_month);
        return day_diff(from, to);
    }

    /** The leading "yyyy/MM/dd" of the text as a UTC midnight calendar; "" or null is today. */
    static Calendar to_calendar(String date) {
        if (date == null || date.trim().equals("")) {
            // Today in local time, which is then read back as a UTC midnight.
            date = new common().get_cl_date(0);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        // UTC has no daylight saving, so every day spans exactly 86400000 ms for day_diff.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Non-lenient: month 13 or day 32 gives null instead of rolling into the next month or
        // year.
        sdf.setLenient(false);
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        try {
            // Only the text before the first space is parsed, so any time part is ignored.
            cal.setTime(sdf.parse(date.trim().split(" ", -1)[0]));
        } catch (ParseException e) {
            return null;
        }
        return cal;
    }

    static int day_diff(Calendar from, Calendar to) {
        // 86400000 ms is one day; rounding keeps the result a whole number.
        return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / 86400000.0);
    }

    /** The text without leading and trailing white space, full-width spaces included. */
    public String chr_trim(String str) {
        if (str == null) {
            return null;
        }
        // Java's \s does not match the full-width space U+3000, so that space is listed
        // separately.
        return str.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
    }

    /** true when Integer.parseInt accepts the text. */
    public static boolean isNumber(String str) {
        if (str == null) {
            return false;
        }
        try {
            // "+5" and "-3" pass; " 5", "" and values beyond the int range fail.
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    //---------------------------------------------------------------------------------------------
    // folders and files
    //---------------------------------------------------------------------------------------------
    /** Save root: shared Documents storage when option 0 is "1", else the app's private storage. */
    public String get_seve_dir(Context context) {
        String[] option_ary = new set_option().get_option(context);
        File root;
        // Calling equals on the literal handles a null option value.
        if ("1".equals(option_ary[0])) {
            root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        } else {
            root = context.getFilesDir();
        }
        // Absolute path of the note folder inside the chosen root; the folder is not created here.
        return new File(root, SAVE_DIR_NM).getAbsolutePath();
    }

    /** Old system folder, in the app's private storage. */
    public String get_system_dir(Context context) {
        return new File(context.getFilesDir(), SYSTEM_DIR_NM).getAbsolutePath();
    }

    /** Whole content of dir_path/file_nm as written, or null when it cannot be read. */
    public String get_file_data_string(String file_nm, String dir_path) {
        if (file_nm == null || file_nm.equals("")) {
            return null;
        }
        try {
            // A null dir_path makes the path the name alone; a missing file throws
            // FileNotFoundException, which is caught and gives null.
            return read_all(new FileReader(new File(dir_path, file_nm)));
        } catch (IOException e) {
            return null;
        }
    }

    static String read_all(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        int n;
        try {
            // read returns -1 at the end of input, which ends the loop.
            while ((n = reader.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
        } finally {
            // Closed in finally, also when a read fails.
            reader.close();
        }
        return sb.toString();
    }

    /** The file name ending in ".txt" (".txt" and ".csv" names are kept). */
    public String chk_extension(String file_nm) {
        // Null and "" are returned as given; "a.csv" stays, and "a.md" becomes "a.md.txt".
        if (file_nm == null || file_nm.equals("") || file_nm.endsWith(EXTENSION) || file_nm.endsWith(".csv")) {
            return file_nm;
        }
        return file_nm + EXTENSION;
    }

    /** The file name without its extension. */
    public String del_extension(String file_nm) {
        if (file_nm == null) {
            return null;
        }
        int pos = file_nm.lastIndexOf('.');
        // pos > 0 keeps a name like ".txt" whole; "a.b.txt" gives "a.b".
        return pos > 0 ? file_nm.substring(0, pos) : file_nm;
    }

    /** 0 when the file exists in the folder of the save root ("" = the root), else -1. */
    public int chk_file_exists(Context context, String file_nm, String folder_nm) {
        File dir = new File(get_seve_dir(context));
        if (folder_nm != null && !folder_nm.equals("")) {
            dir = new File(dir, folder_nm);
        }
        // A null or empty name gives -1 even when the folder exists.
        return (file_nm != null && !file_nm.equals("") && new File(dir, file_nm).exists()) ? 0 : -1;
    }

    /** A note name from the current time that no file in the save root uses yet. */
    public String get_new_file_nm(Context context) {
        // A timestamp to the second; two calls within the same second would clash, hence the loop
        // below.
        String base = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String file_nm = base;
        // Probes with .txt added; while the name is taken it tries base_1, base_2 and so on, and
        // it returns the name without the extension.
        for (int i = 1; chk_file_exists(context, chk_extension(file_nm), "") == 0; i++) {
            file_nm = base + "_" + i;
        }
        return file_nm;
    }

    /** Stores tab name, file name and flag of each tab (the text is kept in the files). */
    public void set_tab_info(Context context, String[][] tab_ary) {
        StringBuilder sb = new StringBuilder();
        for (String[] tab : tab_ary) {
            // Each row is tab[0], tab[1] and tab[3] joined by commas; tab[2] is not written, and
            // null fields or rows shorter than four give empty text.
            sb.append(tab[0] == null ? "" : tab[0]).append(",")
                    .append(tab[1] == null ? "" : tab[1]).append(",")
                    .append(tab.length > 3 && tab[3] != null ? tab[3] : "").append("\n");
        }
        // Overwrites the previous tab list.
        file_pref_save(context, TAB_INFO_NM, sb.toString());
    }

    /** Names of the files in the backup folder of the save root. */
    public String[] get_tab_note_bk_file_list(Context context) {
        // listFiles returns null when the folder is missing, which leaves the array empty.
        File[] files = new File(get_seve_dir(context), BACKUP_DIR_NM).listFiles();
        List<String> list = new ArrayList<>();
        if (files != null) {
            for (File f : files) {
                // Subfolders are left out.
                if (f.isFile()) {
                    list.add(f.getName());
                }
            }
        }
        return list.toArray(new String[0]);
    }

    /** Stores data as the private file name. */
    public static void file_pref_save(Context context, String name, String data) {
        try {
            // MODE_PRIVATE replaces any earlier content of the file.
            FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE);
            // Null data writes an empty file; text is stored as UTF-8.
            fos.write((data == null ? "" : data).getBytes("UTF-8"));
            fos.close();
        } catch (IOException e) {
            // Failures are only logged; callers get no signal.
            e.printStackTrace();
        }
    }

    /** What file_pref_save stored under name, or null. */
    public static String file_pref_open(Context context, String name) {
        try {
            FileInputStream fis = context.openFileInput(name);
            // Read as UTF-8 to match file_pref_save; a missing file lands in the catch and gives
            // null.
            return read_all(new InputStreamReader(fis, "UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }

    //---------------------------------------------------------------------------------------------
    // reminder alarm
    //---------------------------------------------------------------------------------------------
    /** The Service_set_remind start that the reminder alarm fires. */
    static PendingIntent remind_intent(Context context) {
        Intent intent = new Intent(context, Service_set_remind.class);
        // Request code 0 and the same intent give the same PendingIntent on every call, so setting
        // and cancelling refer to one alarm.
        int flg = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 on, the alarm starts the service as a foreground service, because
            // background starts are restricted.
            return PendingIntent.getForegroundService(context, 0, intent, flg);
        }
        return PendingIntent.getService(context, 0, intent, flg);
    }

    /**
     * Sets the alarm for the earliest reminder that is on and not yet past (al_set_date of the
     * timer table, "yyyy/MM/dd HH:mm"); with none, the alarm is cancelled.
     */
    public void set_AlertReceiver(Context context) {
        // Now, cut to the minute, in the timer table's "yyyy/MM/dd HH:mm" form.
        String[] now = ex_date(getNowDate());
        String now_min = now[0] + "/" + now[1] + "/" + now[2] + " " + now[3] + ":" + now[4];
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
        long trigger = -1;
        // Zero-padded fixed-width text sorts like time, so the >= filter and the ordering work on
        // strings.
        Cursor c = new DatabaseHelper(context).getReadableDatabase().query(DatabaseHelper.TASK_TIMER_TBL,
                new String[]{"al_set_date"}, "status = 1 and al_set_date >= ?", new String[]{now_min},
                null, null, "al_set_date");
        try {
            // Stops at the first row that parses and is not yet past.
            while (trigger < 0 && c.moveToNext()) {
                String al_set_date = c.getString(0);
                try {
                    // 16 characters is "yyyy/MM/dd HH:mm"; any seconds are dropped.
                    long time = sdf.parse(al_set_date.length() > 16 ? al_set_date.substring(0, 16) : al_set_date).getTime();
                    // Rows in the current minute can already be past, e.g. now 10:30:40 and alarm
                    // 10:30; those rows are skipped.
                    if (time >= System.currentTimeMillis()) {
                        trigger = time;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            c.close();
        }
        if (trigger < 0) {
            // With no future reminder, any pending alarm is removed.
            cancel_AlertReceiver(context);
            return;
        }
        // Service_set_remind notifies the reminders from its previous run (option 10) up to now
        // and skips that pass while option 10 is empty, so before its first run the bound is now.
        set_option set_option = new set_option();
        String[] option_ary = set_option.get_option(context);
        if (option_ary[10] == null || option_ary[10].equals("")) {
            option_ary[10] = now_min;
            set_option.set_option(context, option_ary, 0);
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Exact, and it wakes the device even when idle; an alarm set earlier with the same
        // PendingIntent is replaced.
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, remind_intent(context));
    }

    /** Cancels the reminder alarm. */
    public void cancel_AlertReceiver(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = remind_intent(context);
        am.cancel(pi);
        // Cancelling the PendingIntent as well means the next remind_intent call makes a new one.
        pi.cancel();
    }
}
