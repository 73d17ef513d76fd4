/*
 * Draws a month-grid calendar widget and handles its buttons. onUpdate and the refresh actions in
 * onReceive reset the stored month to the current one, and the left and right actions move it by
 * one month. Each path calls set_cl_gr. set_cl_gr reads the stored month from option index 23,
 * steps cl_Adapter to the target month and loads that month's tasks. It then builds one cell per
 * adapter date through add_cl_day, wires click broadcasts back to this class, pushes the views to
 * every instance and writes the shown month back to index 23. onUpdate also schedules a periodic
 * job, which onDisabled cancels.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class wg_cl_gr_Provider extends AppWidgetProvider {

    Context context;
    private cl_DateManager mDateManager;
    private cl_Adapter mCalendarAdapter;
    private List<Date> dateArray     = new ArrayList<Date>();
    /**
     * Task rows for the shown month, loaded by set_cl_gr before any add_cl_day call. add_cl_day
     * reads column 3 as the task date, using the text before the first space compared to
     * yyyy/MM/dd, and column 8 as the dot colour.
     */
    String[][] sel_task_data_ary     = null;
    private ComponentName myWidget   = null;
    int wg_cl_gr_layout_id           = R.layout.wg_cl_gr_layout;
    int wg_cl_gr_day_id              = R.layout.wg_cl_gr_day;
    int wg_cl_gr_task_point_id       = R.layout.wg_cl_gr_task_point;
    int wg_cl_gr_task_point_more_id  = R.layout.wg_cl_gr_task_point_more;
    int wg_cl_gr_week_id             = R.layout.wg_cl_gr_week;
    public static final String WG_CL_GR_CLICK_01 = "net.dalberen.calendar_01.calendar_01.WG_CL_GR_CLICK_01"; // ←ボタン
    public static final String WG_CL_GR_CLICK_02 = "net.dalberen.calendar_01.calendar_01.WG_CL_GR_CLICK_02"; // 　→ボタン
    public static final String WG_CL_GR_CLICK_03 = "net.dalberen.calendar_01.calendar_01.WG_CL_GR_CLICK_03"; // 追加ボタン
    public static final String WG_CL_GR_CLICK_04 = "net.dalberen.calendar_01.calendar_01.WG_CL_GR_CLICK_04"; // 日付部分
    /**
     * Same string as the platform's widget update action, so the system's own update broadcasts
     * also reach the refresh branch in onReceive.
     */
    public static final String APPWIDGET_UPDATE  = "android.appwidget.action.APPWIDGET_UPDATE";             // 更新ボタン
    public static final String WG_CL_GR_UPDATE   = "net.dalberen.calendar_01.calendar_01.WG_CL_GR_UPDATE";   // 更新ボタン

    /**
     * The same id schedules the job in onUpdate and cancels it in onDisabled, so both calls refer
     * to one job.
     */
    int job_id        = 2;
    int mode_flg      = 0;
    /**
     * Container that set_cl_gr empties and add_cl_day fills with one day cell per date; the same
     * view is the tap target for WG_CL_GR_CLICK_04.
     */
    int cl_date_id_tmp = R.id.cl_con_in01;

    //　ウィジェットに表示している年月
    String set_yyyy_mm     = "";

    // 今日の日付
    String get_now_date    = "";

    common             common             = new common();
    set_option       set_option         = new set_option();
    wg_cl_gr_common  wg_cl_gr_common  = new wg_cl_gr_common();

    //---------------------------------------------------------------------------------------------
    //　ウィジェットの初期表示
    //---------------------------------------------------------------------------------------------
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        this.context = context;


        // 初期表示は当月
        set_yyyy_mm = wg_cl_gr_common.get_month(0);

        // 表示している年月情報を保持
        String[] set_option_ary = set_option.get_option(this.context);
        // Index 23 is where the shown month survives between broadcasts, as each broadcast reaches
        // a new receiver object. Resetting it here makes set_cl_gr below start from the current
        // month with add_month_cnt 0.
        set_option_ary[23] = set_yyyy_mm;
        set_option.set_option(this.context, set_option_ary, 0);

        // ウィジェット生成
        set_cl_gr(this.context, mode_flg, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Job 2 runs wg_cl_gr_JobService periodically, survives reboots through setPersisted
            // and needs no network. Scheduling with the same id replaces any earlier job under it.
            JobInfo job = new JobInfo.Builder(job_id,
                    new ComponentName(this.context, wg_cl_gr_JobService.class))
                    .setPersisted(true)
                    .setPeriodic(5 * 60 * 1000)//5分ごとに実行
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                    .build();
            JobScheduler jobScheduler = (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(job_id);
            jobScheduler.schedule(job);

            Log.v("wg_cl_gr_JobService", "wg_cl_gr_JobService start: ");
        }
    }

    //---------------------------------------------------------------------------------------------
    //　クリック動作
    //　・wg_cl_gr_UPDATE：表示更新
    //　・wg_cl_gr_click_01
    //　・wg_cl_gr_click_02
    //　・wg_cl_gr_click_03
    //　・wg_cl_gr_click_04
    //---------------------------------------------------------------------------------------------
    @Override
    public void onReceive(Context context, Intent intent) {

        // The base class routes the system update action to onUpdate; the action checks below
        // still run afterwards for every broadcast, that one included.
        super.onReceive(context, intent);
        this.context = context;

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);
        myWidget = new ComponentName(context, wg_cl_gr_Provider.class);
        appWidgetManager.getAppWidgetIds(myWidget);

        String action = intent.getAction();
        if (action != null){
            // ウィジェット描画更新ボタン ＆ 長押し時
            if (action.equals(APPWIDGET_UPDATE) || action.equals(WG_CL_GR_UPDATE)) {

                // Refresh returns the widget to the current month, because the stored month is
                // overwritten before set_cl_gr reads it.
                set_yyyy_mm = wg_cl_gr_common.get_month(0);

                String[] set_option_ary = set_option.get_option(this.context);
                set_option_ary[23] = set_yyyy_mm;
                set_option.set_option(this.context, set_option_ary, 0);

                set_cl_gr(this.context, mode_flg,0);
                Intent alarmIntent = new Intent(this.context, wg_cl_gr_Provider.class);
                alarmIntent.setAction(WG_CL_GR_UPDATE);   // 更新ボタン
                PendingIntent.getBroadcast(this.context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // 左ボタン
            } else if (action.equals(WG_CL_GR_CLICK_01)) {
                // -1 and 1 move relative to the stored month, not the current one; set_cl_gr then
                // stores the new month, so repeated taps keep stepping.
                set_cl_gr(this.context, mode_flg,-1);

                // 右ボタン
            } else if (action.equals(WG_CL_GR_CLICK_02)) {
                set_cl_gr(this.context, mode_flg,1);

                // タスク追加ボタン
            } else if (action.equals(WG_CL_GR_CLICK_03)) {
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver context.
                // The extra wg_disp_mode_flg is 2 here and 1 for the date area below.
                Intent intentA = new Intent(this.context,MainActivity.class);
                intentA.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentA.putExtra("wg_disp_mode_flg",2); //ウィジェットからタスク追加ボタン押下
                this.context.startActivity(intentA);

                // 日付部分（月ウィジェット画面起動.）
            } else if (action.equals(WG_CL_GR_CLICK_04)) {
                Intent intentA = new Intent(this.context,MainActivity.class);
                intentA.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentA.putExtra("wg_disp_mode_flg",1); //ウィジェットからリスト部分押下
                this.context.startActivity(intentA);

            }

        }
    }

    //---------------------------------------------------------------------------------------------
    //　ウィジェット削除
    //---------------------------------------------------------------------------------------------
    @Override
    public void onDisabled(Context context) {
        // Called when the last instance of this widget is removed; it cancels the periodic job
        // started in onUpdate under the same job_id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(job_id);
        }
    }

    /**
     * Renders the stored month moved by add_month_cnt and stores that result as the new shown
     * month. It must run before add_cl_day, which depends on get_now_date and sel_task_data_ary
     * set here.
     */
    public void set_cl_gr ( Context context  , int mode_flg, int add_month_cnt) {

        // Today as yyyy/MM/dd; add_cl_day compares each cell to it to tint today's background.
        get_now_date = wg_cl_gr_common.get_now_date();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        myWidget = new ComponentName(context, wg_cl_gr_Provider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(myWidget);

        mDateManager = new cl_DateManager();
        mCalendarAdapter = new cl_Adapter(context);

        // 前回保持した日付情報を利用
        String[] set_option_ary = set_option.get_option(context);
        // 前回の表示と同月かチェック
        if (set_option_ary[23] != null && !set_option_ary[23].equals("")) {
            set_yyyy_mm = set_option_ary[23];
        } else {
            set_yyyy_mm = wg_cl_gr_common.get_month(0);
        }
        // The target month is the stored month shifted by add_month_cnt, and month_diff is its
        // distance from today's month. Example: today 2024/03, stored 2024/01, right tap (+1).
        // add_month_diff is -2, get_month(-1) gives 2024/02 and month_diff is -1, so the adapter
        // steps back once.
        int     add_month_diff = wg_cl_gr_common.diff_month(set_yyyy_mm);
        String          get_ch_yyyy_mm = wg_cl_gr_common.get_month(add_month_cnt+add_month_diff);
        int     month_diff     = wg_cl_gr_common.diff_month(get_ch_yyyy_mm);

        // Steps the newly built adapter one month per iteration, month_diff times: forward when
        // positive, back when negative. Zero leaves it as created.
        if ( month_diff > 0 ){
            for ( int i=0; i < month_diff; i++ ) {
                mCalendarAdapter.nextMonth();
            }
        } else if ( month_diff < 0 ) {
            for ( int i=0; i < month_diff * -1; i++ ) {
                mCalendarAdapter.prevMonth();
            }
        }

        Date date = null;
        dateArray = null;
        dateArray = mCalendarAdapter.get_dateArray();

        // The pattern covers only the date, so SimpleDateFormat.parse ignores the trailing time
        // text.
        String chk_date = get_ch_yyyy_mm + "/01 00:00:00";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        try {
            date = simpleDateFormat.parse(chk_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mDateManager.getDayOfWeek(date);

        // タスク表示の為、対象データ取得
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // Loads tasks keyed by the target year-month string, such as 2024/02.
        sel_task_data_ary = dbHelper.sel_wg_cl_gr_task(get_ch_yyyy_mm);

        // Fresh views from the full layout; the day container is emptied first, so only the cells
        // added below appear in it.
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), wg_cl_gr_layout_id);
        updateViews.removeAllViews(cl_date_id_tmp);
        String tmp_day = "";
        String get_yyyy_mm = "";
        int add_flg = 0;

        // One cell per adapter date. Dates outside the target month, such as trailing days of the
        // previous month, still get a cell with their own year-month but add_flg 0.
        for ( int lc=0; lc < dateArray.size(); lc++) {

            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy/MM/dd");
            tmp_day = simpleDateFormat1.format(dateArray.get(lc));
            if (tmp_day != null && !tmp_day.equals("")) {

                String tmp_dd = tmp_day.split(" ", -1)[0];

                String[] tmp_tmp_dd = tmp_dd.split("/", -1);
                String get_yyyy = tmp_tmp_dd[0];
                String get_mm = tmp_tmp_dd[1];
                String get_dd = tmp_tmp_dd[2];
                get_yyyy_mm = get_yyyy + "/" + get_mm;

                // add_flg marks whether the cell belongs to the shown month; for example,
                // 2024/01/31 with target 2024/02 gives 0.
                if (get_yyyy_mm.equals(get_ch_yyyy_mm)) {
                    add_flg = 1;
                } else {
                    add_flg = 0;
                }
            } else {
                add_flg = 0;
            }

            // Two-digit day, so get_yyyy_mm + "/" + disp_dd in add_cl_day rebuilds the full
            // yyyy/MM/dd date.
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd");
            String disp_dd = simpleDateFormat2.format(dateArray.get(lc));
            updateViews = add_cl_day(context, updateViews, get_yyyy_mm, disp_dd, add_flg);

        }

        // Hides the loading message once the grid has been filled.
        updateViews.setInt(R.id.cl_loarding_msg, "setVisibility", View.GONE);

        // Title parts come from the adapter, so they show the month it was stepped to above.
        String tmp_mm       = mCalendarAdapter.getTitle_mm();
        String tmp_yyyy     = mCalendarAdapter.getTitle_yyyy();
        String tmp_mm_eng   = mCalendarAdapter.getTitle_mm_eng();
        updateViews.setTextViewText(R.id.titleText_mm, tmp_mm);
        updateViews.setTextViewText(R.id.titleText_yyyy, tmp_yyyy);
        updateViews.setTextViewText(R.id.titleText_mm_eng, tmp_mm_eng);

        updateViews.setInt(R.id.wg_cl_month_pre, "setColorFilter", ContextCompat.getColor(context, R.color.wg_title));
        updateViews.setInt(R.id.wg_cl_month_next, "setColorFilter", ContextCompat.getColor(context, R.color.wg_title));
        updateViews.setInt(R.id.add_task, "setColorFilter", ContextCompat.getColor(context, R.color.wg_title));


        //　左ボタン----------------------
        Intent intent = new Intent(context, getClass());
        // Every button shares request code 0 but has its own action, and PendingIntent tells
        // intents apart by action, so each button keeps its own broadcast.
        intent.setAction(WG_CL_GR_CLICK_01);
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, intent, 0);
        updateViews.setOnClickPendingIntent(R.id.wg_cl_month_pre, pendingIntent1);

        //　右ボタン----------------------
        Intent intent2 = new Intent(context, getClass());
        intent2.setAction(WG_CL_GR_CLICK_02);
        intent2.putExtra("set_yyyy_mm",set_yyyy_mm);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent2, 0);
        updateViews.setOnClickPendingIntent(R.id.wg_cl_month_next, pendingIntent2);

        //　タスク追加ボタン----------------------
        Intent intent3 = new Intent(context, getClass());
        intent3.setAction(WG_CL_GR_CLICK_03);
        intent3.putExtra("set_yyyy_mm",set_yyyy_mm);
        PendingIntent pendingIntent3 = PendingIntent.getBroadcast(context, 0, intent3, 0);
        updateViews.setOnClickPendingIntent(R.id.add_task, pendingIntent3);

        //　日付部分タップ----------------------
        Intent intent4 = new Intent(context, getClass());
        intent4.setAction(WG_CL_GR_CLICK_04);
        PendingIntent pendingIntent4 = PendingIntent.getBroadcast(context, 0, intent4, 0);
        updateViews.setOnClickPendingIntent(R.id.cl_con_in01, pendingIntent4);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetIds, updateViews);

        // 表示対象の年月を設定
        set_yyyy_mm = get_ch_yyyy_mm;
        // Persisting the target month last lets the next left or right tap step from the month now
        // on screen.
        set_option_ary[23] = get_ch_yyyy_mm;
        set_option.set_option(context, set_option_ary, 0);
    }


    //---------------------------------------------------------------------------------------------
    //　1日分の表示を編集
    //---------------------------------------------------------------------------------------------
    public RemoteViews add_cl_day ( Context context, RemoteViews updateViews, String get_yyyy_mm , String get_dd, int add_flg) {

        // Builds one day cell and appends it to the day container. A null updateViews is returned
        // unchanged with nothing added.
        if (updateViews != null) {

            // 日
            if (get_dd == null || get_dd.equals("")) {
                get_dd = "";
            }

            // 日付
            RemoteViews cl_day = new RemoteViews(context.getPackageName(), wg_cl_gr_day_id);
            cl_day.removeAllViews(wg_cl_gr_day_id);

            cl_day.setTextViewText(R.id.cl_wg_day, get_dd);
            // The cell's full date, such as 2024/02/05, used for the weekday colour, task matching
            // and the today check.
            String get_yyyy_mm_dd = get_yyyy_mm + "/" + get_dd;

            // 曜日に応じた文字の色を設定
            if ( get_dd != null && !get_dd.equals("") ) {
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy/MM/dd");
                Date dateObj = null;
                try {
                    dateObj = simpleDateFormat1.parse(get_yyyy_mm_dd);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Text colour is the resource id that common.get_week_color_id picks for this
                // date.
                cl_day.setInt(R.id.cl_wg_day, "setTextColor", ContextCompat.getColor(context, common.get_week_color_id(context, dateObj)));
            }

            // タスクの有無判定と表示
            int add_count_max = 6;// ドット表示枠の数
            int add_count = 0;// 追加正ドットカウント
            int cnt = 0; // ドットカウント
            // タスクの件数と同じ分loop
            for ( int i=0; i < sel_task_data_ary.length; i++) {
                if (i < sel_task_data_ary.length) {

                    // この日にタスクがある場合、タスク表示
                    String[] tmp_task_ary = sel_task_data_ary[i];
                    String tmp_yyyy_mm_dd = tmp_task_ary[3];
                    String tmp_color = tmp_task_ary[8];

                    // 表示対象日とタスクの日付が一致する場合
                    if (tmp_yyyy_mm_dd != null && !tmp_yyyy_mm_dd.equals("")) {
                        String tmp_dd = tmp_yyyy_mm_dd.split(" ", -1)[0];
                        // Only the date part before the first space is compared, so a task at
                        // 2024/02/05 10:00 matches cell 2024/02/05.
                        if (tmp_dd.equals(get_yyyy_mm_dd)) {
                            add_count++;
                            if (tmp_color != null && !tmp_color.equals("")) {
                                // 一定数を超えた場合は、表示を打ち切り、省略表示対応
                                if (add_count < 5 + 1) {
                                    cnt++;
                                    int point_con_id = R.id.cl_wg_task_cnt_ll;
                                    if ( cnt > 3 ) {
                                        point_con_id = R.id.cl_wg_task_cnt_ll2;
                                    }

                                    // タスクの点
                                    common.set_color(tmp_color);

                                    RemoteViews cl_day_task = new RemoteViews(context.getPackageName(), wg_cl_gr_task_point_id);

                                    cl_day_task.setInt(R.id.task_point, "setColorFilter", ContextCompat.getColor(context, common.colorPrimary));
                                    cl_day.addView(point_con_id, cl_day_task);
                                }
                            }
                        }
                    }
                }
            }

            // 残りの枠は非表示のドットで埋める
            int cl_f = add_count_max - cnt;
            if (add_count < 6) {
                for (int i = 0; i < cl_f; i++) {

                    cnt++;
                    int point_con_id = R.id.cl_wg_task_cnt_ll;
                    if ( cnt > 3 ) {
                        point_con_id = R.id.cl_wg_task_cnt_ll2;
                    }

                    RemoteViews cl_day_task = new RemoteViews(context.getPackageName(), wg_cl_gr_task_point_id);
                    cl_day_task.setInt(R.id.task_point, "setVisibility", View.INVISIBLE);
                    cl_day.addView(point_con_id, cl_day_task);
                }
            }

            // With six or more tasks, no filler is added and a more marker takes the next slot.
            // Example: seven coloured tasks draw five dots, and the marker lands in slot 6 on the
            // second row.
            if (add_count >= 6) {

                cnt++;
                int point_con_id = R.id.cl_wg_task_cnt_ll;
                if ( cnt > 3 ) {
                    point_con_id = R.id.cl_wg_task_cnt_ll2;
                }

                RemoteViews cl_day_task_more = new RemoteViews(context.getPackageName(), wg_cl_gr_task_point_more_id);
                cl_day_task_more.setInt(R.id.task_point_more, "setColorFilter", ContextCompat.getColor(context, R.color.colorBlack));

                cl_day.addView(point_con_id, cl_day_task_more);
            }

            if ( get_dd != null && !get_dd.equals("") ) {
                if ( get_dd.equals("")) {
                }
            }

            // 今日の日付の背景色を設定
            if ( add_flg == 1 ) {
                if ( get_now_date != null && !get_now_date.equals("")) {
                    if ( get_now_date.equals(get_yyyy_mm_dd)) {
                        cl_day.setInt(R.id.cl_wg_day_con, "setBackgroundResource", R.color.wg_cl_con_now_bg);
                    } else {
                        cl_day.setInt(R.id.cl_wg_day_con, "setBackgroundResource", R.color.wg_cl_con_bg);
                    }
                }
            }

            // 表示対象日表示に追加
            updateViews.addView(cl_date_id_tmp, cl_day);
        }
        return updateViews;
    }

}
