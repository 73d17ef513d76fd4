/*
 * Drives the home-screen widget. onUpdate builds the wg_layout views and registers a persisted
 * periodic job that runs wg_JobService. That job broadcasts ACTION_UPDATE back here, and onReceive
 * rebuilds the views the same way. upd_date_cell sets a click broadcast on the icon and binds the
 * list to wg_Service, whose wg_Factory supplies the rows. It also sets a MainActivity template for
 * row taps, hides the loading message and pushes the result to every instance of this widget.
 * onDisabled cancels the job when the last instance is removed.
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
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ウィジェットのクリックイベント対応
 */
public class wg_Provider extends AppWidgetProvider {

    public static final String ACTION_UPDATE = "net.dalberen.calendar_01.calendar_01.ACTION_UPDATE";
    private static final String ACTION_CLICK = "net.dalberen.calendar_01.calendar_01.ACTION_CLICK";
    /**
     * The same id is used to schedule and to cancel, so there is at most one pending job.
     */
    int job_id = 0;//JobSchedulerの生成時に必要/1つのしか使わないので今回は0固定
    Context context;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            for (int appWidgetId : appWidgetIds) {
                // Each upd_date_cell call already updates all instances of this provider, so the
                // loop repeats the same full update once per id.
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.wg_layout);
                upd_date_cell(context, rv);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //ウィジェット更新用ジョブの登録
            JobInfo jobInfo = new JobInfo.Builder(job_id, new ComponentName(context, wg_JobService.class))
                    .setPersisted(true)//端末起動後も有効にする
                    .setPeriodic(5 * 60000)//5分に1回のタイマー起動
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)//ネット接続の必要なし
                    .build();
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Cancelling first means the job built here replaces any job left under the same id by
            // an earlier onUpdate.
            jobScheduler.cancel(job_id);
            jobScheduler.schedule(jobInfo);

            Log.v("wg_JobService", "wg_JobService start: ");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts to onUpdate, onDisabled and the
        // other callbacks.
        super.onReceive(context, intent);

        // Only ACTION_UPDATE is handled here; ACTION_CLICK and the standard actions fall through
        // the switch.
        switch (intent.getAction()) {
            case ACTION_UPDATE:
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.wg_layout);
                upd_date_cell(context, rv);
                break;
        }
    }

    @Override
    public void onDisabled(Context context) {
        //スケジュールの解除
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(job_id);
        }
    }

    public void upd_date_cell(Context get_context, RemoteViews rv) {
        // Kept in a field because the rest of this method reads the field, not the parameter.
        this.context = get_context;
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = mgr.getAppWidgetIds(new ComponentName(context, wg_Provider.class));

        //進捗表示項目へのタップイベント取得用
        Intent click = new Intent(context, wg_Provider.class);
        click.setAction(ACTION_CLICK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across updates,
        // replacing its extras.
        PendingIntent intent = PendingIntent.getBroadcast(
                context,
                0,
                click,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.icon_container, intent);

        //タイムスタンプ表示のみ確認用
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // The timestamp goes to wg_Service as the "date_st" extra, so each update's service intent
        // differs.
        String date_st = dateFormat.format(new Date(System.currentTimeMillis()));

        //タスク一覧表示設定
        Intent service = new Intent(context, wg_Service.class);
        service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);
        service.putExtra("date_st", date_st);
        // Intent equality ignores extras; encoding the intent into its data URI makes intents that
        // differ only in appWidgetIds or date_st count as distinct.
        service.setData(Uri.parse(service.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(R.id.memo_list, service);

        // タップ処理を設定
        Intent tap = new Intent(context, MainActivity.class);
        // addNextIntentWithParentStack builds a back stack for MainActivity, so Back from a row
        // tap goes through its parent activities.
        PendingIntent pending = TaskStackBuilder.create(context).addNextIntentWithParentStack(tap).getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Rows supply only fill-in intents with "tid" from wg_Factory; this template provides the
        // target that they merge into.
        rv.setPendingIntentTemplate(R.id.memo_list, pending);

        //読み込み中の文章消去
        rv.setInt(R.id.cl_loarding_msg, "setVisibility", View.GONE);

        // Pushes the same views to every instance, replacing the whole previous layout.
        mgr.updateAppWidget(appWidgetIds, rv);
    }
}
