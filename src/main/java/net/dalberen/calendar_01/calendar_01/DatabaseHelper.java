/*
 * Creates and queries the app's SQLite database of four tables: tasks, one reminder timer per
 * task, category names, and links from categories to tasks or attached files. Callers pass and
 * receive rows as String arrays in the column order of the *_COLS arrays. to_rows reads cursors
 * into that shape, and to_values maps an array back to column values; on saves it skips the id
 * column so SQLite assigns the id. An id of "0" or "" marks an unsaved row, which makes the save
 * methods insert instead of update. del_task removes only the task row; timers and category links
 * are removed with del_task_timer and del_ctg_rt.
 */
package net.dalberen.calendar_01.calendar_01;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of tasks, task timers (reminders), categories and task/category relations.
 * Rows are handed out as String arrays whose index is the table's column position.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    static final String DB_NAME = "task_data.db";
    static final int DB_VERSION = 1;

    static final String TASK_TBL = "task_tbl";
    static final String TASK_TIMER_TBL = "task_timer_tbl";
    static final String CTG_MST_TBL = "ctg_mst_tbl";
    static final String CTG_RT_TBL = "ctg_rt_tbl";

    /** Task row: 0 id, 1 last update, 2 registered, 3 start "yyyy/MM/dd HH:mm:ss", 4 valid,
     *  5 widget flag, 6 alarm flag, 7 task flag, 8 colour, 9 file name, 10 title, 11 body,
     *  12 icon id, 13 emoji id, 14 rating. */
    static final String[] TASK_COLS = {"tid", "upd_date", "reg_date", "start_date", "valid_flg",
            "wg_flg", "alarm_flg", "task_flg", "color_flg", "file_nm", "title", "content",
            "icon_id", "emoji_id", "rating"};
    /** Timer row: 0 id, 1 task id, 2 alarm date, 3 alarm date (copy), 4 next alarm date,
     *  5 on/off, 6 repeats done, 7 vibrate, 8 repeat interval index, 9 repeat count index. */
    static final String[] TASK_TIMER_COLS = {"ttid", "tid", "al_date", "al_date_02", "al_set_date",
            "status", "rep_no", "vib_flg", "rep_time", "rep_cnt"};
    /** Category row: 0 id, 1 and 2 flags ("0"), 3 name. */
    static final String[] CTG_MST_COLS = {"ctgid", "ctg_flg_01", "ctg_flg_02", "ctg_nm"};
    /** Category relation row: 0 category id, 1 task id, 2 file name. */
    static final String[] CTG_RT_COLS = {"ctgid", "tid", "file_nm"};

    /**
     * Column counts that size the row arrays; they follow the *_COLS arrays, and the create
     * statements in onCreate must list the same columns in the same order for the positional reads
     * in to_rows to line up.
     */
    static int task_tbl_col_nm = TASK_COLS.length;
    static int task_timer_tbl_col_nm = TASK_TIMER_COLS.length;
    static int ctg_mst_tbl_col_nm = CTG_MST_COLS.length;
    static int ctg_rt_tbl_col_nm = CTG_RT_COLS.length;
    /** Categories per task. */
    static int ctg_rt_ary_cnt = 3;

    /** Task row shared by callers (Fragment_task_form fills it before saveData_task). */
    static String[] task_data_ary = new String[TASK_COLS.length];

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dates are stored as text, so the ordering and range checks in the queries compare
        // strings; these comparisons hold only while every date is written zero-padded in the
        // "yyyy/MM/dd HH:mm:ss" form.
        db.execSQL("create table " + TASK_TBL + " (tid integer primary key autoincrement, "
                + "upd_date text, reg_date text, start_date text, valid_flg text, wg_flg text, "
                + "alarm_flg text, task_flg text, color_flg text, file_nm text, title text, "
                + "content text, icon_id text, emoji_id text, rating text)");
        db.execSQL("create table " + TASK_TIMER_TBL + " (ttid integer primary key autoincrement, "
                + "tid integer, al_date text, al_date_02 text, al_set_date text, status integer, "
                + "rep_no text, vib_flg text, rep_time text, rep_cnt text)");
        db.execSQL("create table " + CTG_MST_TBL + " (ctgid integer primary key autoincrement, "
                + "ctg_flg_01 text, ctg_flg_02 text, ctg_nm text)");
        // The relation table has no key; its rows are found and deleted by ctgid, tid or file_nm.
        db.execSQL("create table " + CTG_RT_TBL + " (ctgid integer, tid integer, file_nm text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //---------------------------------------------------------------------------------------------
    // row helpers
    //---------------------------------------------------------------------------------------------
    /** Rows of the cursor as arrays of colCnt columns; nulls become "" when blank_null. */
    static String[][] to_rows(Cursor c, int colCnt, boolean blank_null) {
        // Columns are read by position, so the select must list them in *_COLS order; the finally
        // block closes the cursor even when reading throws.
        List<String[]> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                String[] row = new String[colCnt];
                for (int i = 0; i < colCnt; i++) {
                    row[i] = c.getString(i);
                    if (blank_null && row[i] == null) {
                        row[i] = "";
                    }
                }
                list.add(row);
            }
        } finally {
            c.close();
        }
        // An empty result gives a zero-length array, never null.
        return list.toArray(new String[0][]);
    }

    static ContentValues to_values(String[] cols, String[] row, int from) {
        ContentValues values = new ContentValues();
        // With from = 1 the id is left out, so an insert lets SQLite assign it and an update never
        // changes it; a row shorter than cols sets fewer columns, and a null entry is written as
        // SQL NULL.
        for (int i = from; i < cols.length && i < row.length; i++) {
            values.put(cols[i], row[i]);
        }
        return values;
    }

    static boolean is_new_id(String id) {
        // Matches the template from get_note_info_data_tmpl, whose id is "0", as well as rows
        // whose id was never set.
        return id == null || id.equals("") || id.equals("0");
    }

    /** First column of the first row as int, or 0. */
    int get_int(String sql, String[] args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            // An empty result and a NULL value both give 0, so a caller cannot tell either one
            // from a real id or count of 0.
            return (c.moveToFirst() && !c.isNull(0)) ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    static String task_select() {
        return "select " + TextUtils.join(", ", TASK_COLS) + " from " + TASK_TBL;
    }

    //---------------------------------------------------------------------------------------------
    // task
    //---------------------------------------------------------------------------------------------
    /** New task row; id "0" marks it as not yet stored. */
    public String[] get_note_info_data_tmpl() {
        String[] row = new String[task_tbl_col_nm];
        row[0] = "0";
        return row;
    }

    /** Task row of tid, or an all-null row when there is none. */
    public String[] sel_task_data(int tid) {
        String[][] rows = to_rows(getReadableDatabase().rawQuery(
                task_select() + " where tid = ?", new String[]{String.valueOf(tid)}), task_tbl_col_nm, false);
        // Fields stay null here (blank_null is false), unlike the list queries, which turn null
        // into "".
        return rows.length > 0 ? rows[0] : new String[task_tbl_col_nm];
    }

    /**
     * Tasks ordered by start date. mode 3 keeps only yesterday, today and tomorrow (the 3-day
     * widget). ctgid > 0 keeps only tasks of that category.
     */
    public String[][] readData_task(int mode, int flg, int ctgid) {
        StringBuilder where = new StringBuilder(" where 1 = 1");
        List<String> args = new ArrayList<>();
        if (mode == 3) {
            common common = new common();
            where.append(" and substr(start_date, 1, 10) between ? and ?");
            args.add(common.get_cl_date(-1));
            args.add(common.get_cl_date(1));
        }
        if (ctgid > 0) {
            where.append(" and tid in (select tid from " + CTG_RT_TBL + " where ctgid = ?)");
            args.add(String.valueOf(ctgid));
        }
        // tid breaks ties between tasks with the same start date, so the order is the same on
        // every read.
        return to_rows(getReadableDatabase().rawQuery(task_select() + where + " order by start_date, tid",
                args.toArray(new String[0])), task_tbl_col_nm, true);
    }

    /** Tasks whose start date lies in the month "yyyy/MM". */
    public String[][] sel_wg_cl_gr_task(String yyyy_mm) {
        // Compares the first seven characters of start_date, so the argument must be exactly
        // yyyy/MM with a zero-padded month to match.
        return to_rows(getReadableDatabase().rawQuery(task_select()
                        + " where substr(start_date, 1, 7) = ? order by start_date, tid",
                new String[]{yyyy_mm == null ? "" : yyyy_mm}), task_tbl_col_nm, true);
    }

    /** Cursor over the tasks shown in the list widgets (widget flag "1"), in task column order. */
    public Cursor wg_readData_cursor(int wg_mode_flg) {
        // The cursor is returned open, and the caller must close it.
        return getReadableDatabase().rawQuery(task_select()
                + " where wg_flg = ? order by start_date, tid", new String[]{"1"});
    }

    /** 1 when at least one task starts on the date "yyyy/MM/dd", else 0. */
    public int chk_task_date_umu(String yyyy_mm_dd) {
        if (yyyy_mm_dd == null) {
            return 0;
        }
        int cnt = get_int("select count(*) from " + TASK_TBL + " where substr(start_date, 1, 10) = ?",
                new String[]{yyyy_mm_dd});
        return cnt > 0 ? 1 : 0;
    }

    /**
     * Inserts the row when its id (index 0) is empty or "0" and returns the new id; otherwise
     * updates that id and returns it (0 when no such task).
     */
    public long saveData_task(Context context, int mode, String[] row) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = to_values(TASK_COLS, row, 1);
        // insert returns the new row id, or -1 when SQLite rejects the row.
        if (is_new_id(row[0])) {
            return db.insert(TASK_TBL, null, values);
        }
        int cnt = db.update(TASK_TBL, values, "tid = ?", new String[]{row[0]});
        // Here row[0] must parse as a long; an update that matched no row returns 0.
        return cnt > 0 ? Long.parseLong(row[0]) : 0;
    }

    /** Id of the newest task with this title and registration time, or 0. */
    public int get_task_tid(String title, String regist_date) {
        // Sorted newest first, so when several tasks share the title and registration time,
        // get_int takes the highest id.
        return get_int("select tid from " + TASK_TBL + " where title = ? and reg_date = ? order by tid desc",
                new String[]{title == null ? "" : title, regist_date == null ? "" : regist_date});
    }

    public void del_task(String tid) {
        if (tid == null) {
            return;
        }
        getWritableDatabase().delete(TASK_TBL, "tid = ?", new String[]{tid});
    }

    /** Removes the attached file name from the tasks that carry it. */
    public void del_task_file_nm(String file_nm) {
        if (file_nm == null || file_nm.equals("")) {
            return;
        }
        ContentValues values = new ContentValues();
        // Cleared to "" rather than NULL, the same blank value the list queries hand out.
        values.put("file_nm", "");
        getWritableDatabase().update(TASK_TBL, values, "file_nm = ?", new String[]{file_nm});
    }

    //---------------------------------------------------------------------------------------------
    // task timer
    //---------------------------------------------------------------------------------------------
    /** Timer row of the task, or a default row (task id "0", off, vibrate on) when none. */
    public String[] sel_task_timer_data(int tid) {
        String[][] rows = to_rows(getReadableDatabase().rawQuery(
                "select " + TextUtils.join(", ", TASK_TIMER_COLS) + " from " + TASK_TIMER_TBL
                        + " where tid = ? order by ttid", new String[]{String.valueOf(tid)}),
                task_timer_tbl_col_nm, false);
        // A tid of 0 or less always gets the default row, even if timer rows with such a task id
        // exist.
        if (tid > 0 && rows.length > 0) {
            return rows[0];
        }
        String[] row = new String[task_timer_tbl_col_nm];
        // Task id "0" makes saveData_task_timer skip this default row until the caller fills in a
        // real task id.
        row[1] = "0";
        row[5] = "0";
        row[6] = "0";
        row[7] = "1";
        row[8] = "0";
        row[9] = "0";
        return row;
    }

    /** Timer rows matching the given SQL condition (without "where"). */
    public String[][] get_task_timar_data(String where) {
        return to_rows(getReadableDatabase().rawQuery(
                "select " + TextUtils.join(", ", TASK_TIMER_COLS) + " from " + TASK_TIMER_TBL
                        + " where " + where, null), task_timer_tbl_col_nm, false);
    }

    /**
     * Stores the timer of the task in index 1 (one timer per task); rows without a task id are
     * not stored. The next alarm time (index 4) is kept to the minute, "yyyy/MM/dd HH:mm", the
     * form Service_set_remind compares it with.
     */
    public void saveData_task_timer(Context context, int mode, String[] row) {
        // A row without a task id could never be found by the tid lookups, so nothing is stored.
        if (is_new_id(row[1])) {
            return;
        }
        ContentValues values = to_values(TASK_TIMER_COLS, row, 1);
        String al_set_date = row[4];
        // Drops the seconds: a "yyyy/MM/dd HH:mm:ss" value keeps its first 16 characters, and a
        // value of 16 characters or fewer is stored as given.
        if (al_set_date != null && al_set_date.length() > 16) {
            values.put("al_set_date", al_set_date.substring(0, 16));
        }
        SQLiteDatabase db = getWritableDatabase();
        // Tries an update first and inserts only when no row has this task id, so this method
        // never adds a second timer for a task.
        if (db.update(TASK_TIMER_TBL, values, "tid = ?", new String[]{row[1]}) == 0) {
            db.insert(TASK_TIMER_TBL, null, values);
        }
    }

    public void del_task_timer(String tid) {
        if (tid == null) {
            return;
        }
        getWritableDatabase().delete(TASK_TIMER_TBL, "tid = ?", new String[]{tid});
    }

    /** 1 when a reminder is on and not yet due (next alarm at or after this minute), else 0. */
    public int chk_remind_task_timar(int flg) {
        // Builds the current minute in the same "yyyy/MM/dd HH:mm" form as al_set_date, so the
        // text comparison below orders correctly only if ex_date returns zero-padded parts.
        String[] now = new common().ex_date(common.getNowDate());
        String now_min = now[0] + "/" + now[1] + "/" + now[2] + " " + now[3] + ":" + now[4];
        // ">=" counts a reminder due in this very minute as still pending.
        int cnt = get_int("select count(*) from " + TASK_TIMER_TBL + " where status = 1 and al_set_date >= ?",
                new String[]{now_min});
        return cnt > 0 ? 1 : 0;
    }

    /** 1 when reminders are pending, else 0. */
    public int chk_remind_task() {
        return chk_remind_task_timar(0);
    }

    //---------------------------------------------------------------------------------------------
    // category
    //---------------------------------------------------------------------------------------------
    /** All categories in id order. */
    public String[][] readData_ctg_mst(int mode) {
        return to_rows(getReadableDatabase().rawQuery(
                "select " + TextUtils.join(", ", CTG_MST_COLS) + " from " + CTG_MST_TBL + " order by ctgid",
                null), ctg_mst_tbl_col_nm, false);
    }

    /** Inserts the category when its id is "0", renames it otherwise; a row without id is skipped. */
    public void saveData_ctg_mst(Context context, int mode, String[] row) {
        if (row[0] == null || row[0].equals("")) {
            return;
        }
        ContentValues values = to_values(CTG_MST_COLS, row, 1);
        // Only the exact id "0" inserts; any other non-empty id is treated as an existing
        // category, and an update of a missing id changes nothing.
        if (row[0].equals("0")) {
            getWritableDatabase().insert(CTG_MST_TBL, null, values);
        } else {
            getWritableDatabase().update(CTG_MST_TBL, values, "ctgid = ?", new String[]{row[0]});
        }
    }

    /** Deletes the category and its task relations (DialogFragment_ctg_mnt). */
    public void del_ctg_mst(int ctgid) {
        String[] args = new String[]{String.valueOf(ctgid)};
        // The links are deleted before the category row, so no link is left pointing at a removed
        // category once both deletes have run.
        getWritableDatabase().delete(CTG_RT_TBL, "ctgid = ?", args);
        getWritableDatabase().delete(CTG_MST_TBL, "ctgid = ?", args);
    }

    /** Category id of the name, or 0. */
    public int get_ctgid(String ctg_nm) {
        // The schema does not make names unique; with duplicate names the lowest id is returned.
        return get_int("select ctgid from " + CTG_MST_TBL + " where ctg_nm = ? order by ctgid",
                new String[]{ctg_nm == null ? "" : ctg_nm});
    }

    /** Category name of the id, or null. */
    public String get_ctg_nm(int ctgid) {
        Cursor c = getReadableDatabase().rawQuery("select ctg_nm from " + CTG_MST_TBL + " where ctgid = ?",
                new String[]{String.valueOf(ctgid)});
        try {
            // Also returns null when the stored name itself is NULL.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Inserts the relation rows that have a category id. */
    public void saveData_ctg_rt(Context context, int mode, String[][] rows) {
        SQLiteDatabase db = getWritableDatabase();
        for (String[] row : rows) {
            // Rows with a null category id are the empty slots of a fixed ctg_rt_ary_cnt-row array
            // and are skipped; every other row is inserted, even if the same link already exists.
            if (row != null && row[0] != null) {
                // from = 0 because the relation table has no generated id, so all three columns
                // are written.
                db.insert(CTG_RT_TBL, null, to_values(CTG_RT_COLS, row, 0));
            }
        }
    }

    /** Deletes the relations of the task (tid > 0) or else of the file name. */
    public void del_ctg_rt(String file_nm, int tid) {
        // A task id takes precedence; the file name is used only when tid is 0 or less, and with
        // neither one nothing is deleted.
        if (tid > 0) {
            getWritableDatabase().delete(CTG_RT_TBL, "tid = ?", new String[]{String.valueOf(tid)});
        } else if (file_nm != null && !file_nm.equals("")) {
            getWritableDatabase().delete(CTG_RT_TBL, "file_nm = ?", new String[]{file_nm});
        }
    }

    /**
     * Categories of the task (tid > 0) or else of the file name, as category rows; always
     * ctg_rt_ary_cnt rows, unused rows all null.
     */
    public String[][] sel_file_ctg(String file_nm, int tid) {
        // Selects the master columns in CTG_MST_COLS order, so to_rows reads the joined result as
        // category rows.
        String sql = "select m.ctgid, m.ctg_flg_01, m.ctg_flg_02, m.ctg_nm from " + CTG_MST_TBL + " m join "
                + CTG_RT_TBL + " r on m.ctgid = r.ctgid where ";
        String[] args;
        if (tid > 0) {
            sql += "r.tid = ?";
            args = new String[]{String.valueOf(tid)};
        } else {
            sql += "r.file_nm = ?";
            args = new String[]{file_nm == null ? "" : file_nm};
        }
        String[][] rows = to_rows(getReadableDatabase().rawQuery(sql + " order by m.ctgid", args),
                ctg_mst_tbl_col_nm, false);
        // Rows beyond the limit are dropped. For example, two links fill rows 0 and 1, and row 2
        // stays four nulls.
        String[][] result = new String[ctg_rt_ary_cnt][ctg_mst_tbl_col_nm];
        for (int i = 0; i < rows.length && i < ctg_rt_ary_cnt; i++) {
            result[i] = rows[i];
        }
        return result;
    }
}
