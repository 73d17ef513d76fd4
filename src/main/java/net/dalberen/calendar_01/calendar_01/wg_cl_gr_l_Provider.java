/*
 * Draws a month calendar into an app widget as a grid of day cells, each showing the day number in
 * a weekday colour and up to five coloured task dots taken from the SQLite task table. set_cl_gr
 * works out the month to show from the month saved at option index 24, moves a calendar adapter to
 * it, queries that month's tasks once, and builds one cell per adapter date through add_cl_day
 * before pushing the views to every instance of this provider. onReceive maps the widget's button
 * broadcasts to a month step or to launching MainActivity, and update broadcasts reset the view to
 * the current month. onUpdate also schedules a persisted periodic job under job_id, and onDisabled
 * cancels it.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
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

public class wg_cl_gr_l_Provider extends wg_cl_gr_Provider {
    /**
     * Each action string is set on a broadcast PendingIntent that targets this class, and
     * onReceive dispatches on it: CLICK_01 steps back a month, CLICK_02 steps forward, and
     * CLICK_03 and CLICK_04 open MainActivity with different wg_disp_mode_flg values.
     */
    public static final String WG_CL_GR_UPDATE = "net.dalberen.calendar_01.calendar_01.WG_CL_GR_L_UPDATE";
    public static final String WG_CL_GR_CLICK_01 = "net.dalberen.calendar_01.calendar_01.WG_CL_GR_L_CLICK_01";
    public static final String WG_CL_GR_CLICK_02 = "net.dalberen.calendar_01.calendar_01.WG_CL_GR_L_CLICK_02";
    public static final String WG_CL_GR_CLICK_03 = "net.dalberen.calendar_01.calendar_01.WG_CL_GR_L_CLICK_03";
    public static final String WG_CL_GR_CLICK_04 = "net.dalberen.calendar_01.calendar_01.WG_CL_GR_L_CLICK_04";
    /**
     * Same string as the platform's AppWidgetManager.ACTION_APPWIDGET_UPDATE, so system update
     * broadcasts take the same reset path as WG_CL_GR_UPDATE.
     */
    public static final String APPWIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";

    private cl_Adapter mCalendarAdapter;
    private cl_DateManager mDateManager;
    Context context;
    private List<Date> dateArray = new ArrayList<Date>();
    String[][] sel_task_data_ary = null;
    private ComponentName myWidget=null;
    /**
     * Layout ids for this variant's grid, day cell, task dot, overflow marker and week row;
     * set_cl_gr and add_cl_day inflate RemoteViews from them.
     */
    int wg_cl_gr_layout_id = R.layout.wg_cl_gr_layout_l;
    int wg_cl_gr_day_id = R.layout.wg_cl_gr_day_l;
    int wg_cl_gr_task_point_id = R.layout.wg_cl_gr_task_point_l;
    int wg_cl_gr_task_point_more_id = R.layout.wg_cl_gr_task_point_more_l;
    int wg_cl_gr_week_id = R.layout.wg_cl_gr_week_l;
    /**
     * Shared by schedule in onUpdate and cancel in onDisabled, so both must use the same value to
     * act on the same job.
     */
    int job_id = 3;
    int mode_flg = 1;
    /**
     * Container in the grid layout that set_cl_gr clears and add_cl_day appends each day cell to;
     * it also carries the CLICK_04 handler.
     */
    int cl_date_id_tmp = R.id.cl_con_in01;

    String set_yyyy_mm ="";
    /**
     * Set at the start of set_cl_gr and read by add_cl_day for the today highlight, so add_cl_day
     * is only correct when called from inside set_cl_gr.
     */
    String get_now_date = "";

    // usage class setting
    common common = new common();
    set_option set_option = new set_option();
    wg_cl_gr_common wg_cl_gr_common = new wg_cl_gr_common();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        this.context = context;
        set_yyyy_mm = wg_cl_gr_common.get_month(0);

        String[] set_option_item = set_option.get_option(this.context);
        // Index 24 of the option array holds the month the widget is showing; overwriting it with
        // the current month before drawing makes every system update start again from the current
        // month.
        set_option_item[24]= set_yyyy_mm;
        set_option.set_option(this.context,set_option_item,0);

        set_cl_gr(this.context,mode_flg,0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ComponentName mComponentName = new ComponentName(this.context, wg_cl_gr_l_JobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(job_id, mComponentName);
            builder.setPersisted(true);
            // 300000 ms is five minutes between runs of wg_cl_gr_l_JobService.
            builder.setPeriodic(300000L) ;
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            JobInfo jobInfo = builder.build();
            // JobSchedulerの処理
            JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Clears any job already held under job_id before scheduling, so repeated onUpdate
            // calls leave a single periodic job.
            jobScheduler.cancel(job_id);
            jobScheduler.schedule(jobInfo);
            Log.v("wg_cl_gr_l_JobService", "wg_cl_gr_l_JobService start: ");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handling runs first; the actions below are then handled for this provider
        // on top of it.
        super.onReceive(context, intent);
        this.context = context;
        // ウィジェットID取得
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        myWidget = new ComponentName(context, wg_cl_gr_Provider.class);
        int[] appWidgetIds = manager.getAppWidgetIds(myWidget);
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(APPWIDGET_UPDATE) || action.equals(WG_CL_GR_UPDATE)) {
                set_yyyy_mm = wg_cl_gr_common.get_month(0);

                String[] set_option_item = set_option.get_option(this.context);
                set_option_item[24]= set_yyyy_mm;
                set_option.set_option(this.context,set_option_item,0);

                // 当月表示に戻して再描画する。
                set_cl_gr (this.context,mode_flg,0);

                Intent updateIntent = new Intent(context, wg_cl_gr_l_Provider.class);
                updateIntent.setAction(WG_CL_GR_UPDATE);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else if (action.equals(WG_CL_GR_CLICK_01)) {
                // add_month of -1 or 1 is applied to the month saved at option index 24, so each
                // press moves one month from what is on screen.
                set_cl_gr(this.context,mode_flg,(-1));
            } else if (action.equals(WG_CL_GR_CLICK_02)) {
                set_cl_gr(this.context,mode_flg,1);
            } else if (action.equals(WG_CL_GR_CLICK_03)) {
                Intent intent_main = new Intent(this.context, MainActivity.class);
                // アプリが起動していない場合、新しいタスクスタックを作成する。
                intent_main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // ウィジェットからのクエリを取得するパラメータをセットする。
                intent_main.putExtra("wg_disp_mode_flg",2);
                // アプリを起動する。（対象の画面へジャンプする。）
                this.context.startActivity(intent_main);
            } else if (action.equals(WG_CL_GR_CLICK_04)) {
                Intent intent_main = new Intent(this.context, MainActivity.class);
                // アプリが起動していない場合、新しいタスクスタックを作成する。
                intent_main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // ウィジェットからのクエリを取得するパラメータをセットする。
                intent_main.putExtra("wg_disp_mode_flg",1);
                // アプリを起動する。（対象の画面へジャンプする。）
                this.context.startActivity(intent_main);
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
        // 定期ジョブの解除
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Runs when the last widget of this provider is removed, stopping the periodic
            // refresh.
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(job_id);
        }
    }

    @Override
    public void set_cl_gr(Context context,int mode, int add_month){
        // Must be read before the cell loop, since add_cl_day compares each cell's date string
        // against it.
        get_now_date = wg_cl_gr_common.get_now_date();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        myWidget = new ComponentName(context, wg_cl_gr_l_Provider.class);
        // Every placed instance of this provider receives the same RemoteViews at the end of this
        // method.
        int[] appWidgetIds = manager.getAppWidgetIds(myWidget);
        // カレンダーマネージャー生成
        mDateManager = new cl_DateManager();
        mCalendarAdapter = new cl_Adapter(context);

        String[] set_option_item = set_option.get_option(context);
        // With no saved month (null or empty), drawing falls back to the current month from
        // get_month(0).
        if(set_option_item[24]==null || set_option_item[24].equals("")){
            set_yyyy_mm = wg_cl_gr_common.get_month(0);
        }else{
            set_yyyy_mm = set_option_item[24];
        }

        // 本日表示に利用します。
        int befor_month = wg_cl_gr_common.diff_month(set_yyyy_mm);
        // The offset from diff_month plus the requested step (-1, 0 or 1) is turned back into a
        // month string by get_month; a step of 0 simply redraws the saved month.
        befor_month = befor_month + add_month;
        String now_yyyymm = wg_cl_gr_common.get_month(befor_month);

        int month_val = wg_cl_gr_common.diff_month(now_yyyymm);

        // The adapter is built fresh on each call, so it is stepped month_val times from its
        // starting month with nextMonth for positive values and prevMonth for negative ones; zero
        // leaves it as built.
        if(month_val>0){
            // 月移動
            for(int i=0;i<month_val;i++){
                mCalendarAdapter.nextMonth();
            }
        }else if(month_val<0){
            int val = -month_val;
            for(int j=0;j<val;j++){
                mCalendarAdapter.prevMonth();
            }
        }

        dateArray = null;
        dateArray = mCalendarAdapter.get_dateArray();

        Date nowdate = null;
        // SimpleDateFormat.parse(String) reads only the leading "yyyy/MM/dd" part and ignores the
        // trailing time text, giving the first day of the shown month.
        String get_date = now_yyyymm + "/01" + " " + "00:00:00";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");

        try {
            nowdate = simpleDateFormat.parse(get_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        mDateManager.getDayOfWeek(nowdate);

        // SQLiteデータベース操作クラスを初期化
        DatabaseHelper helper = new DatabaseHelper(context);

        // 月移動をしたときに1回のみSQLiteを命令する。
        sel_task_data_ary = helper.sel_wg_cl_gr_task(now_yyyymm);

        String title_mm,title_yyyy,title_mm_eng;

        RemoteViews update_views = new RemoteViews(context.getPackageName(), wg_cl_gr_layout_id);

        // 初期化を行うぞ。
        update_views.removeAllViews(cl_date_id_tmp);

        String yyyy_mm="";
        int now_month_flg = 0;
        // dateArray also holds days of the neighbouring months that fill the grid, so each cell
        // works out whether it belongs to now_yyyymm.
        for(int i=0;i<dateArray.size();i++){
            // その日が現在の表示すべき月かを判断する。
            now_month_flg = 0;
            String tmp_date = new SimpleDateFormat("yyyy/MM/dd").format(dateArray.get(i));
            if(tmp_date!=null && !tmp_date.equals("")){
                // The formatted date has no space, so element 0 is the whole "yyyy/MM/dd" string,
                // which is then split into year, month and day.
                String[] yyyy_mm_dd_ary = tmp_date.split(" ",-1);
                String[] yyyy_mm_dd_date_ary = yyyy_mm_dd_ary[0].split("/",-1);

                String yyyy = yyyy_mm_dd_date_ary[0];
                String mm = yyyy_mm_dd_date_ary[1];
                String dd = yyyy_mm_dd_date_ary[2];

                // yyyy_mm is the cell's own month, not the shown month, so a leading cell from the
                // previous month builds its task key with that month.
                yyyy_mm = yyyy + "/" + mm;

                if(yyyy_mm.equals(now_yyyymm)){
                    now_month_flg=1;
                }else{
                    now_month_flg=0;
                }
            }else{
                now_month_flg=0;
            }

            // "dd" keeps the leading zero, so add_cl_day builds keys such as yyyy_mm + "/05" that
            // match the "yyyy/MM/dd" task dates.
            String date_val = new SimpleDateFormat("dd").format(dateArray.get(i));
            update_views = add_cl_day(context,update_views,yyyy_mm,date_val,now_month_flg);
        }

        // The loading message is hidden only once all cells have been added.
        update_views.setInt(R.id.cl_loarding_msg,"setVisibility",View.GONE);

        title_mm = mCalendarAdapter.getTitle_mm();
        title_yyyy = mCalendarAdapter.getTitle_yyyy();
        title_mm_eng = mCalendarAdapter.getTitle_mm_eng();
        update_views.setTextViewText(R.id.titleText_mm,title_mm);
        update_views.setTextViewText(R.id.titleText_yyyy,title_yyyy);
        update_views.setTextViewText(R.id.titleText_mm_eng,title_mm_eng);

        // アイコンカラー処理
        update_views.setInt(R.id.wg_cl_month_pre,"setColorFilter", ContextCompat.getColor(context,R.color.wg_title));
        update_views.setInt(R.id.wg_cl_month_next,"setColorFilter", ContextCompat.getColor(context,R.color.wg_title));
        update_views.setInt(R.id.add_task,"setColorFilter", ContextCompat.getColor(context,R.color.wg_title));

        // 前月ボタン
        Intent intent_backward = new Intent(context, getClass());
        intent_backward.setAction(WG_CL_GR_CLICK_01);
        // All four PendingIntents use request code 0 but differ in action, so the platform keeps
        // them as separate intents and each button gets its own broadcast.
        PendingIntent pending_backward = PendingIntent.getBroadcast(context, 0, intent_backward, 0);
        update_views.setOnClickPendingIntent(R.id.wg_cl_month_pre, pending_backward);

        // 次月ボタン
        Intent intent_forward = new Intent(context, getClass());
        intent_forward.setAction(WG_CL_GR_CLICK_02);
        intent_forward.putExtra("set_yyyy_mm", set_yyyy_mm);
        PendingIntent pending_forward = PendingIntent.getBroadcast(context, 0, intent_forward, 0);
        update_views.setOnClickPendingIntent(R.id.wg_cl_month_next, pending_forward);

        // タスク追加ボタン
        Intent intent_add_task = new Intent(context, getClass());
        intent_add_task.setAction(WG_CL_GR_CLICK_03);
        intent_add_task.putExtra("set_yyyy_mm", set_yyyy_mm);
        PendingIntent pending_add_task = PendingIntent.getBroadcast(context, 0, intent_add_task, 0);
        update_views.setOnClickPendingIntent(R.id.add_task, pending_add_task);

        // 日付ボタン
        Intent intent_main = new Intent(context, getClass());
        intent_main.setAction(WG_CL_GR_CLICK_04);
        PendingIntent pending_main = PendingIntent.getBroadcast(context, 0, intent_main, 0);
        update_views.setOnClickPendingIntent(R.id.cl_con_in01, pending_main);

        // 最後に Widgetの状態を保持しておきます。
        manager.updateAppWidget(appWidgetIds, update_views);
        // Saving the month actually drawn makes the next CLICK_01 or CLICK_02 step from it.
        set_yyyy_mm = now_yyyymm;

        // プリファレンスに格納
        set_option_item[24] = set_yyyy_mm;
        set_option.set_option(context,set_option_item,0);
    }

    @Override
    public RemoteViews add_cl_day(Context context,RemoteViews update_views,String yyyy_mm,String date_val,int now_month_flg){
        // 初期化処理を行う。

        // update_viewsが null の場合は、描画しません。
        if(update_views == null){
            // A null views object is passed back unchanged and no cell is added.
            return update_views;
        }

        String day;

        // 数字
        day = "";
        day = (date_val!=null && !date_val.equals(""))? date_val : "";

        RemoteViews update_views_tmp = new RemoteViews(context.getPackageName(), wg_cl_gr_day_id);

        // タスクポイントエリアの重ね防止のために削除
        update_views_tmp.removeAllViews(wg_cl_gr_day_id);

        // 中の日付を設定
        update_views_tmp.setTextViewText(R.id.cl_wg_day,day);

        String sel_date_tmp = "";
        // Key for matching tasks and today, e.g. yyyy_mm "yyyy/MM" and day "07" give "yyyy/MM/07";
        // with an empty day it ends in "/" and matches nothing.
        sel_date_tmp = yyyy_mm + "/" + day;

        // 日付がある場合のみ
        if(day!=null && !day.equals("")){
            // 日付の曜日色を変更
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Date date = null;
            try {
                date = simpleDateFormat.parse(sel_date_tmp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // 土日判定の場合は、カラーも動的に変化させる。
            update_views_tmp.setInt(R.id.cl_wg_day, "setTextColor",
                    ContextCompat.getColor(context,common.get_week_color_id(context,date)));
        }
        int task_cnt  = 0;
        int task_disp_cnt = 0;
        int task_end_cnt = 0;
        String sel_date_str = "";
        String sel_task_point = "";
        // Column 3 of each task row holds its date-time and column 8 its dot colour; only the part
        // before the first space is compared with the cell key.
        for(int i = 0;i<sel_task_data_ary.length;i++){
            // タスクの日付
            sel_date_str = (i < sel_task_data_ary.length)? sel_task_data_ary[i][3] : "";
            // タスクのポイント情報
            sel_task_point = (i < sel_task_data_ary.length)? sel_task_data_ary[i][8] : "";
            if(sel_date_str==null || sel_date_str.equals("")){

            }else{
                // タスク日付を判定する
                String[] sel_date_time_tmp = sel_date_str.split(" ",-1);
                String sel_date = sel_date_time_tmp[0];
                if(sel_date.equals(sel_date_tmp)){
                    // task_cnt counts every task on this day, including ones without a colour, so
                    // colourless tasks still use up the five-dot limit.
                    task_cnt++;
                    // 色の情報があるタスクは、色別のマークにして表示します。
                    if(sel_task_point!=null && !sel_task_point.equals("")){
                        if(task_cnt < 6){
                            task_disp_cnt++;
                            // タスクのポイントを色別で表示する。2列目になるかどうかの判定をする
                            int disp_view = (task_disp_cnt < 4)? R.id.cl_wg_task_cnt_ll : R.id.cl_wg_task_cnt_ll2;
                            // set_color stores the colour on the shared common instance, and
                            // colorPrimary is read straight after, so these two calls must stay
                            // together and in this order.
                            common.set_color(sel_task_point);
                            RemoteViews  remoteView_point = new RemoteViews(context.getPackageName(), wg_cl_gr_task_point_id);
                            remoteView_point.setInt(R.id.task_point,
                                    "setColorFilter",ContextCompat.getColor(context,common.colorPrimary));
                            update_views_tmp.addView(disp_view, remoteView_point);
                        }else{
                            // 表示上限を超えるタスクがレコードにある状態。
                        }
                    }else{
                        // タスクはあるものの色の情報がないやつ。
                    }
                }else{

                }
            }
        }

        // タスク数が6未満の場合（タスクが表示数以下の場合）は、透明タスクで埋めていきます。
        if(task_cnt < 6){
            // Pads to six slots, three per row, with invisible dots; with two shown dots, i runs 2
            // to 5, putting one blank in the first row and three in the second.
            for(int i = task_disp_cnt; i < 6; i++){
                int disp_view = (i < 3)? R.id.cl_wg_task_cnt_ll : R.id.cl_wg_task_cnt_ll2;
                RemoteViews  remoteView_point = new RemoteViews(context.getPackageName(), wg_cl_gr_task_point_id);
                remoteView_point.setInt(R.id.task_point,  "setVisibility",  View.INVISIBLE);
                update_views_tmp.addView(disp_view, remoteView_point);
            }
        }

        // タスク数が6以上の場合は、"..."を表示します。
        if(task_cnt >= 6){
            // The overflow marker follows the shown dots: five shown dots put it in the second
            // row, while six tasks of which only one has a colour put it in the first row.
            int disp_view = (task_disp_cnt + 1 < 4)? R.id.cl_wg_task_cnt_ll : R.id.cl_wg_task_cnt_ll2;
            RemoteViews  remoteView_point = new RemoteViews(context.getPackageName(), wg_cl_gr_task_point_more_id);
            remoteView_point.setInt(R.id.task_point_more, "setColorFilter",
                    ContextCompat.getColor(context,R.color.colorBlack));
            update_views_tmp.addView(disp_view,remoteView_point );

        }

        // 本日であるかどうかの判断。
        if(now_month_flg==1){
            // Only cells of the shown month get a background set, and the match is a plain string
            // comparison, so get_now_date must be in the same "yyyy/MM/dd" form as the key.
            if(get_now_date!=null && !get_now_date.equals("")){
                if(get_now_date.equals(sel_date_tmp)){
                    // 本日
                    update_views_tmp.setInt(R.id.cl_wg_day_con, "setBackgroundResource", R.color.wg_cl_con_now_bg);
                }else{
                    update_views_tmp.setInt(R.id.cl_wg_day_con, "setBackgroundResource", R.color.wg_cl_con_bg);
                }
            }
        }

        // The finished cell is appended after the cells already added, so cells appear in
        // dateArray order.
        update_views.addView(cl_date_id_tmp, update_views_tmp);
        return update_views;
    }
}
