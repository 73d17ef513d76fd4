/*
 * Drives a home-screen calendar widget that shows yesterday, today and tomorrow, with a coloured
 * initial for each task on those days and a list fed by wg_cl_Service. onUpdate and the
 * WG_CL_UPDATE broadcast both rebuild the whole layout through upd_date_cell. upd_date_cell loads
 * tasks from DatabaseHelper into sel_task_data_ary and then calls set_task once per day column, so
 * set_task relies on that array and on the context field being filled first. onUpdate also
 * schedules a periodic job for wg_cl_JobService, and onDisabled cancels it by the same job_id.
 * Taps on the day cells and the header come back here as broadcasts that open MainActivity with
 * the tapped date.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * ウィジェット制御
 */
public class wg_cl_Provider extends AppWidgetProvider {

        /**
         * Action that triggers a full redraw and then arms a one-shot alarm for the next local
         * midnight; it is public, while the click actions are private to this class.
         */
        public static final String WG_CL_UPDATE = "net.dalberen.calendar_01.calendar_01.WG_CL_UPDATE";
        private static final String WG_CL_CLICK = "net.dalberen.calendar_01.calendar_01.WG_CL_CLICK";
        private static final String WG_CL_CLICK_CL01 = "net.dalberen.calendar_01.calendar_01.WG_CL_CLICK_CL01";
        private static final String WG_CL_CLICK_CL02 = "net.dalberen.calendar_01.calendar_01.WG_CL_CLICK_CL02";
        private static final String WG_CL_CLICK_CL03 = "net.dalberen.calendar_01.calendar_01.WG_CL_CLICK_CL03";

        /**
         * Stored by onUpdate and upd_date_cell; set_task reads it, so set_task must only run after
         * upd_date_cell has stored a context.
         */
        Context context;
        /**
         * Task rows from readData_task. set_task reads column 3 as a start value whose date part
         * precedes a space, column 8 as a colour code "0" to "5", and column 10 as the title.
         */
        String[][] sel_task_data_ary;
        common common = new common();

        /**
         * The same id is used for cancel-then-schedule in onUpdate and for cancel in onDisabled,
         * so rescheduling replaces the job instead of adding a second one.
         */
        int job_id = 1;

        //ウィジェットの更新時に呼ばれる
        @Override
        public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
                this.context = context;

                // upd_date_cell looks up and updates every widget of this provider by itself, so
                // this loop repeats the same full update once per id instead of updating only that
                // id.
                if ((appWidgetIds != null) && (appWidgetIds.length > 0)) {
                        for (int appWidgetId : appWidgetIds) {
                                RemoteViews rv = new RemoteViews(this.context.getPackageName(), R.layout.wg_cl_layout);

                                upd_date_cell(this.context, rv);
                        }
                }

                // JobScheduler exists from Lollipop on; on older systems no periodic job is
                // scheduled here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ComponentName service_name = new ComponentName(context, wg_cl_JobService.class);
                        // The period is 1000 * 60 * 5 = 300000 ms, which is five minutes;
                        // setPersisted keeps the job across reboots, and NETWORK_TYPE_NONE adds no
                        // network condition.
                        JobInfo job = new JobInfo.Builder(job_id, service_name)
                                .setPersisted(true).setPeriodic(1000 * 60 * 5).setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE).build();
                        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

                        // Cancelling before scheduling restarts the period from the moment of each
                        // onUpdate.
                        js.cancel(job_id);
                        js.schedule(job);

                        Log.v("wg_cl_JobService", "wg_cl_JobService start: ");
                }
        }

        //ブロードキャストが受信された際に呼ばれる
        @Override
        public void onReceive(Context context, Intent intent) {
                // super dispatches the standard widget broadcasts to onUpdate and onDisabled
                // before the custom actions below are checked.
                super.onReceive(context, intent);
                switch (intent.getAction()) {
                        case WG_CL_UPDATE:
                                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.wg_cl_layout);

                                upd_date_cell(context, rv);

                                //ウィジットの更新時刻の設定
                                Intent intentOnAlarm = new Intent(WG_CL_UPDATE);
                                // The explicit component makes the alarm broadcast reach this
                                // receiver directly.
                                intentOnAlarm.setComponent(new ComponentName(context, wg_cl_Provider.class));
                                PendingIntent pending = PendingIntent.getBroadcast(context, 0, intentOnAlarm, 0);
                                Calendar calendar = Calendar.getInstance();
                                // Day-of-month plus one with time 00:00:00 gives the coming
                                // midnight; on the last day of a month the day overflows, and the
                                // lenient Calendar rolls it to the 1st of the next month.
                                calendar.set(calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
                                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                // This is a one-shot alarm, and each WG_CL_UPDATE sets the next
                                // one, so the midnight redraws form a daily chain; RTC_WAKEUP
                                // fires even while the device sleeps.
                                am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);

                                break;

                        // Left cell: yesterday's date in "yyyy/MM/dd", passed to MainActivity as
                        // the "cl_date" extra.
                        case WG_CL_CLICK_CL01:
                                String cl_click_date01 = get_clc_date("yyyy/MM/dd", -1);
                                Intent cl01_intent = new Intent(context, MainActivity.class);
                                // A receiver context has no task of its own, so starting an
                                // activity from it needs FLAG_ACTIVITY_NEW_TASK.
                                cl01_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                cl01_intent.putExtra("cl_date", cl_click_date01);
                                context.startActivity(cl01_intent);
                                break;

                        // Middle cell and header: today's date.
                        case WG_CL_CLICK_CL02:
                                String cl_click_date02 = get_clc_date("yyyy/MM/dd", 0);
                                Intent cl02_intent = new Intent(context, MainActivity.class);
                                cl02_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                cl02_intent.putExtra("cl_date", cl_click_date02);
                                context.startActivity(cl02_intent);
                                break;

                        // Right cell: tomorrow's date.
                        case WG_CL_CLICK_CL03:
                                String cl_click_date03 = get_clc_date("yyyy/MM/dd", 1);
                                Intent cl03_intent = new Intent(context, MainActivity.class);
                                cl03_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                cl03_intent.putExtra("cl_date", cl_click_date03);
                                context.startActivity(cl03_intent);
                                break;
                }
        }

        @Override
        public void onDisabled(Context context) {
                // Runs when the last widget of this provider is removed, so the periodic refresh
                // stops along with the widget.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                        js.cancel(job_id);
                }
        }

        //カレンダーウィジェットの更新
        public void upd_date_cell(Context context, RemoteViews rv) {
                // Kept in the field because set_task, called below, reads context from there.
                this.context = context;

                //ホーム画面上の全ウィジットのIDを取得
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Every widget of this provider gets the one RemoteViews built here, through the
                // single updateAppWidget call at the end.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this.context, wg_cl_Provider.class));

                Intent intentOnClick = new Intent(this.context, wg_cl_Provider.class);
                // Broadcast back to this provider when icon_container is tapped.
                intentOnClick.setAction(WG_CL_CLICK);

                //クリックインテントの設定
                rv.setOnClickPendingIntent(R.id.icon_container,
                        PendingIntent.getBroadcast(this.context, 0, intentOnClick, PendingIntent.FLAG_UPDATE_CURRENT));

                //  ↓↓↓  ListViewの設定などをする ↓↓↓
                //ListViewの設定
                Intent serviceIntent = new Intent(this.context, wg_cl_Service.class);

                // Puts the whole int array of widget ids under EXTRA_APPWIDGET_ID.
                serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);

                // A fresh timestamp makes each refresh's service intent different from the last
                // one.
                String lastDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                serviceIntent.putExtra("date_st", lastDate);

                // Copying the extras into the data URI matters because intents that differ only in
                // extras compare as equal; with date_st in the URI, each refresh binds the list
                // adapter anew instead of reusing the old one.
                serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));//<-これがないとListViewが

                // Rows of memo_list come from wg_cl_Service.
                rv.setRemoteAdapter(R.id.memo_list, serviceIntent);

                Intent clickIntent = new Intent(this.context, MainActivity.class);
                // Template for taps on list items: each item's fill-in intent is merged into this
                // MainActivity intent, and TaskStackBuilder adds its parent activities as the back
                // stack.
                rv.setPendingIntentTemplate(R.id.memo_list, TaskStackBuilder.create(this.context)
                        .addNextIntentWithParentStack(clickIntent)
                        .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

                //  ↑↑↑  ListViewの設定などをする ↑↑↑

                //イベントの設定(カレンダーの日付)
                Intent cl_intent01 = new Intent(this.context, getClass());
                // All four broadcasts use request code 0 and flags 0, and they stay separate
                // PendingIntents only because their actions differ.
                cl_intent01.setAction(WG_CL_CLICK_CL01);
                rv.setOnClickPendingIntent(R.id.cl_con01,
                        PendingIntent.getBroadcast(this.context, 0, cl_intent01, 0));
                Intent cl_intent02 = new Intent(this.context, getClass());
                cl_intent02.setAction(WG_CL_CLICK_CL02);
                rv.setOnClickPendingIntent(R.id.cl_con02,
                        PendingIntent.getBroadcast(this.context, 0, cl_intent02, 0));
                Intent cl_intent03 = new Intent(this.context, getClass());
                cl_intent03.setAction(WG_CL_CLICK_CL03);
                rv.setOnClickPendingIntent(R.id.cl_con03,
                        PendingIntent.getBroadcast(this.context, 0, cl_intent03, 0));
                Intent header_intent = new Intent(this.context, getClass());
                // The header reuses the CL02 action, so it shares today's PendingIntent and opens
                // today's date.
                header_intent.setAction(WG_CL_CLICK_CL02);
                rv.setOnClickPendingIntent(R.id.header_text,
                        PendingIntent.getBroadcast(this.context, 0, header_intent, 0));


                String cl_title = "";
                // Today in full form, used for the header text with a weekday string from
                // common.get_week_st.
                String cl_date_s = get_clc_date("yyyy/MM/dd", 0);
                String cl_date01 = get_clc_date("M/dd", -1);
                String cl_date02 = get_clc_date("M/dd", 0);
                String cl_date03 = get_clc_date("M/dd", 1);
                cl_title = cl_date_s + " " + common.get_week_st(this.context, cl_date_s);

                // Offset 0 picks today's weekday colour for the header.
                int get_week_color = common.get_week_color(this.context, 0);
                rv.setInt(R.id.header_text, "setTextColor", ContextCompat.getColor(this.context, get_week_color));

                //カレンダーウィジェットの更新
                rv.setTextViewText(R.id.header_text, cl_title);
                rv.setTextViewText(R.id.cl_date_01, cl_date01);
                rv.setTextViewText(R.id.cl_date_02, cl_date02);
                rv.setTextViewText(R.id.cl_date_03, cl_date03);

                DatabaseHelper hlp = new DatabaseHelper(this.context);
                // Loaded once and shared by the three set_task calls below.
                sel_task_data_ary = hlp.readData_task(3, 0, 0);
                // Columns 1, 2 and 3 show the dates for offsets -1, 0 and +1; these must match the
                // wk_num values that set_task assigns to each column.
                set_task(rv, 1, get_clc_date("yyyy/MM/dd", -1));
                set_task(rv, 2, get_clc_date("yyyy/MM/dd", 0));
                set_task(rv, 3, get_clc_date("yyyy/MM/dd", 1));

                // The loading message is hidden once the cells are filled.
                rv.setInt(R.id.cl_loarding_msg, "setVisibility", View.GONE);

                //ウィジェットの更新
                appWidgetManager.updateAppWidget(appWidgetIds, rv);

        }

        //カレンダに予定のIconを表示
        public RemoteViews set_task(RemoteViews rv, int obj_num, String dt_st) {
                // One row of four slots, cl_date01 to cl_date04; set_task adds such rows to the
                // column container as they fill.
                RemoteViews rvCell2 = new RemoteViews(context.getPackageName(), R.layout.cl_cell2);

                int obj_date = 0;
                int obj_con = 0;
                int get_week_color = 0;
                int wk_num = 0;
                // When task_cnt reaches this value, "…" is shown in place of an initial and the
                // scan stops.
                int cal_data_max = 8;//データがこの数に達したら「…」を表示して打ち切る
                // obj_num picks the date label, the cell container and the weekday offset of one
                // column.
                if (obj_num == 1) {
                        obj_date = R.id.cl_date_01;
                        obj_con = R.id.cl_con_in01;
                        wk_num = -1;
                } else if (obj_num == 2) {
                        obj_date = R.id.cl_date_02;
                        obj_con = R.id.cl_con_in02;
                        wk_num = 0;
                } else if (obj_num == 3) {
                        obj_date = R.id.cl_date_03;
                        obj_con = R.id.cl_con_in03;
                        wk_num = 1;
                }

                // Clearing first keeps repeated updates from appending rows to the ones already
                // shown.
                rv.removeAllViews(obj_con);

                int ia = 0;//1セル内の位置(1～4)
                int task_cnt = 0;//表示した予定の総数
                int obj_cell = 0;
                String set_color;
                String[] tmp_start_time;
                for (int i = 0; i < sel_task_data_ary.length; i++) {
                        // Only the part before the first space is compared with dt_st, so stored
                        // start values must begin with a "yyyy/MM/dd" date to match.
                        tmp_start_time = sel_task_data_ary[i][3].split(" ", -1);
                        if ((tmp_start_time[0] == null) || (tmp_start_time[0].equals(""))) {
                                continue;//開始日のチェック
                        }
                        if ((dt_st == null) || (dt_st.equals(""))) {
                                continue;//表示データチェック
                        }
                        if ((tmp_start_time[0].equals(dt_st)) == false) {
                                continue;//日時のチェック
                        }
                        if ((sel_task_data_ary[i][10] == null) || (sel_task_data_ary[i][10].equals(""))) {
                                continue;//タイトルのチェック
                        }
                        // Worked example with ten matching tasks: tasks 1 to 4 fill the first row,
                        // which is added, and ia resets to 0; tasks 5 to 7 show initials in the
                        // second row; task 8 has task_cnt 8, not below 8, so it shows "…" and ends
                        // the loop, and the second row is added after the loop.
                        ia++;
                        task_cnt++;
                        if (ia == 1) {
                                obj_cell = R.id.cl_date01;
                        } else if (ia == 2) {
                                obj_cell = R.id.cl_date02;
                        } else if (ia == 3) {
                                obj_cell = R.id.cl_date03;
                        } else if (ia == 4) {
                                obj_cell = R.id.cl_date04;
                        }
                        if (task_cnt < cal_data_max) {
                                // The slot shows only the first character of the trimmed title.
                                rvCell2.setTextViewText(obj_cell, common.chr_trim(sel_task_data_ary[i][10]).substring(0, 1));
                                set_color = sel_task_data_ary[i][8];
                                // Codes "0" to "5" choose a text and background colour pair; any
                                // other code leaves the slot with the layout's default colours.
                                if (set_color.equals("0")) {
                                        rvCell2.setInt(obj_cell, "setTextColor", ContextCompat.getColor(context, R.color.text_bs));
                                        rvCell2.setInt(obj_cell, "setBackgroundResource", R.color.tab_sel_on_bs);
                                } else if (set_color.equals("1")) {
                                        rvCell2.setInt(obj_cell, "setTextColor", ContextCompat.getColor(context, R.color.text_ye));
                                        rvCell2.setInt(obj_cell, "setBackgroundResource", R.color.tab_sel_on_ye);
                                } else if (set_color.equals("2")) {
                                        rvCell2.setInt(obj_cell, "setTextColor", ContextCompat.getColor(context, R.color.text_pi));
                                        rvCell2.setInt(obj_cell, "setBackgroundResource", R.color.tab_sel_on_pi);
                                } else if (set_color.equals("3")) {
                                        rvCell2.setInt(obj_cell, "setTextColor", ContextCompat.getColor(context, R.color.text_gr));
                                        rvCell2.setInt(obj_cell, "setBackgroundResource", R.color.tab_sel_on_gr);
                                } else if (set_color.equals("4")) {
                                        rvCell2.setInt(obj_cell, "setTextColor", ContextCompat.getColor(context, R.color.text_bl));
                                        rvCell2.setInt(obj_cell, "setBackgroundResource", R.color.tab_sel_on_bl);
                                } else if (set_color.equals("5")) {
                                        rvCell2.setInt(obj_cell, "setTextColor", ContextCompat.getColor(context, R.color.text_blk));
                                        rvCell2.setInt(obj_cell, "setBackgroundResource", R.color.tab_sel_on_blk);
                                }
                        } else {
                                rvCell2.setTextViewText(obj_cell, "…");
                                // Setting i to the array length ends the loop after this pass, but
                                // the row-flush check below still runs first.
                                i = sel_task_data_ary.length;
                        }

                        // A row is added to the container once all four slots are used.
                        if (ia >= 4) {
                                rv.addView(obj_con, rvCell2);
                                ia = 0;

                                rvCell2 = new RemoteViews(context.getPackageName(), R.layout.cl_cell2);
                        }
                }
                // Adds a last row that has fewer than four slots filled.
                if (ia > 0) {
                        rv.addView(obj_con, rvCell2);
                }
                // The date label takes the weekday colour of this column's own offset.
                get_week_color = common.get_week_color(this.context, wk_num);
                rv.setInt(obj_date, "setTextColor", ContextCompat.getColor(context, get_week_color));

                return rv;
        }

        /**
         * Returns the current time moved by date_num days and formatted with fmt, or with
         * "yyyy/MM/dd HH:mm:ss" when fmt is null or empty; because Calendar.add carries over into
         * the month, "M/dd" with -1 on the 1st of a month gives the last day of the previous
         * month.
         */
        public String get_clc_date(String fmt, int date_num) {
                if ((fmt == null) || (fmt.equals(""))) {
                        fmt = "yyyy/MM/dd HH:mm:ss";
                }

                SimpleDateFormat sdf = new SimpleDateFormat(fmt);
                Date date = new Date();

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                //カレンダーの日数を足し/引きする
                calendar.add(Calendar.DATE, date_num);
                // Formatting uses the device's default locale and time zone.
                String st = sdf.format(calendar.getTime());

                return st;
        }

}
