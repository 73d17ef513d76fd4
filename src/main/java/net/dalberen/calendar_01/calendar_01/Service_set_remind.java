/*
 * Runs at each reminder alarm: finds active reminder rows whose al_set_date lies after the
 * previous run's minute and up to the current minute, and posts one notification per row. It then
 * vibrates once if any delivered row asks for it, and advances each row's repeat count and
 * next-alarm time. Finally it stores the current minute back into the options and re-arms or
 * cancels the alert receiver depending on whether active reminders remain. On Android O and later
 * the service runs in the foreground from onCreate with a generic notification under ID 1.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Service_set_remind extends IntentService {
    common common = new common();
    set_option set_option = new set_option();

    public Service_set_remind(){
        super("Service_set_remind");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Going to the foreground in onCreate puts the notification up as soon as the service
        // starts; it is repeated for each handled intent.
        call_startForeground();
    }



    @Override
    public void onHandleIntent(Intent intent) {

        call_startForeground();

        // fs_flg 1 makes each reminder notification briefly become the foreground notification; a
        // missing extra counts as 0.
        int fs_flg = intent.getIntExtra("fs_flg", 0);

        DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
        String[] option_data = set_option.get_option(getApplicationContext());
        // Read right after get_option, from the set_option object rather than from option_data.
        String wk_pre_aldate = set_option.pre_aldate;   //前回アラーム通知日


        //// 繰り返し処理
        int break_flg=0;
        int vib_flg=0;

        String[] ex_pre_aldate = common.ex_date(wk_pre_aldate);
        // ex_date's parts 0 to 4 are used as year, month, day, hour and minute to rebuild both
        // bounds in the "yyyy/MM/dd HH:mm" form.
        String[] ex_new_aldate = common.ex_date(common.getNowDate());

        // Both bounds are compared as text against al_set_date ("yyyy/MM/dd HH:mm") in the query.
        // The lower bound is the previous run's minute plus ":59", so it sorts after that minute
        // and before the next one.
        String na0 = ex_pre_aldate[0]+"/"+ex_pre_aldate[1]+"/"+ex_pre_aldate[2]+" "+ex_pre_aldate[3]+":"+ex_pre_aldate[4]+":59";
        String na1 = ex_new_aldate[0]+"/"+ex_new_aldate[1]+"/"+ex_new_aldate[2]+" "+ex_new_aldate[3]+":"+ex_new_aldate[4];

        // An empty previous-run value skips the query and the notifications; the run then only
        // records the current minute. The quoted form is used only for the null check below.
        if(wk_pre_aldate==null||wk_pre_aldate.equals("")){wk_pre_aldate=null;} else {wk_pre_aldate="'"+na0+"'";}

        if(wk_pre_aldate!=null){

            // Reminders after the previous run's minute up to and including this minute: a
            // reminder at the previous run's minute was that run's, so no minute is matched twice.
            String[][] remind_task_timar = helper.get_task_timar_data(
                "status = 1 and "+
                "al_set_date >= '"+na0+"' and al_set_date <= '"+na1+"' "
            );


            //// 通知
            for(int nl=0; nl<remind_task_timar.length; ++nl){
                // Rows that are null or have no task ID are skipped without a notification.
                if(remind_task_timar[nl]!=null&&remind_task_timar[nl][1]!=null) {
                    int set_tid  = Integer.parseInt(remind_task_timar[nl][1]);
                    String aldate= remind_task_timar[nl][2];
                    String vib_flg_wk = remind_task_timar[nl][7];
                    // The flag is set if any delivered row has "1", and the vibration runs once
                    // after the loop rather than per row.
                    if(vib_flg_wk.equals("1")){vib_flg=1;}

                    NotificationHelper n = new NotificationHelper(getApplicationContext());
                    n.set_tid = set_tid;
                    n.get_aldate = aldate;
                    Notification.Builder notification = n.getNotification();
                    if(fs_flg==1){
                        // Makes this reminder's notification the foreground one, keyed by its task
                        // ID.
                        startForeground(set_tid, notification.build());
                    }

                    n.notify(set_tid,notification);

                    break_flg=1;

                    if(fs_flg==1){

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Detaching leaves the foreground state but keeps this reminder's
                            // notification on screen.
                            stopForeground(STOP_FOREGROUND_DETACH);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            stopForeground(false);
                        }
                    }


                    /*  ・・・セットタイマー・トランザクションデータ
                     *    remind_task_timar[][1] = タスクID
                     *    remind_task_timar[][2] = アラーム日付
                     *    remind_task_timar[][4] = 次アラーム日付
                     *    remind_task_timar[][6] = 繰り返し回数
                     *    remind_task_timar[][7] = バイブ有無
                     *    remind_task_timar[][8] = 繰り返し時間間隔
                     *    remind_task_timar[][9] = 繰り返し回数
                     */
                    String w_nialdate = remind_task_timar[nl][4];  //次アラーム日付
                    String w_rep_no   = remind_task_timar[nl][6];  //繰り返し回数
                    String w_rep_time = remind_task_timar[nl][8];  //繰り返し時間間隔
                    String w_rep_cnt  = remind_task_timar[nl][9];  //繰り返し回数

                    // Repeat handling needs both the repeat number and the repeat count to be
                    // present; otherwise the row is left as it is.
                    if(w_rep_no!=null&&(!w_rep_no.equals(""))&&w_rep_cnt!=null&&(!w_rep_cnt.equals("")) ) {
                        int intRep_time = Integer.parseInt(w_rep_time);
                        int intRep_cnt = Integer.parseInt(w_rep_cnt);
                        int intRep_no = Integer.parseInt(w_rep_no);

                        // The stored values are indexes into the dialog's spinner items; these
                        // lines turn them into the interval in minutes and the total count.
                        w_rep_time = DialogFragment_set_task_timer.spinner_repeat_time_items[intRep_time];  //繰り返し時間間隔
                        w_rep_cnt  = DialogFragment_set_task_timer.spinner_repeat_cnt_items[intRep_cnt];    //繰り返し回数
                        // Example: count item "3" and stored number 1 gives 2, and the row is
                        // saved with the next alarm at now plus the interval. On the next run,
                        // stored 2 becomes 3, fails the inner check and nothing is saved.
                        if (intRep_no < Integer.parseInt(w_rep_cnt)) {
                            ++intRep_no;
                            //// 日付取得
                            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                            Date dt = new Date();
                            try {
                                // If the text cannot be parsed, dt keeps the current time from new
                                // Date().
                                dt = format.parse(common.getNowDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            //// 基準日時に分を追加する
                            Calendar cal1 = Calendar.getInstance();
                            cal1.setTime(dt);
                            // The interval is added to the current minute, not to the original
                            // alarm time.
                            cal1.add(Calendar.MINUTE, Integer.parseInt(w_rep_time));                      // 時間を追加
                            String getnewAlDate = format.format(cal1.getTime());                         //次回日付

                            if (intRep_no < Integer.parseInt(w_rep_cnt)) {

                                remind_task_timar[nl][4] = getnewAlDate;
                                remind_task_timar[nl][6] = String.valueOf(intRep_no);

                                // Writes the updated next-alarm time and repeat number back to the
                                // timer table.
                                helper.saveData_task_timer(getApplicationContext(), 0, remind_task_timar[nl]);

                            }
                        }
                    }

                }
            }

            //// バイブ設定
            if(break_flg==1&&vib_flg==1){
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                long[] arr = { 100, 300, 400, 300, 400, 1000 };
                // The array alternates wait and vibrate lengths in milliseconds, starting with a
                // wait; -1 plays it once.
                vibrator.vibrate( arr , -1 );
            }
            //// 繰り返し処理

        }

        // 現在日時に置き換え
        option_data[10] = na1;


        // Saves the options with the current minute in field 10; this also happens on the first
        // run, when no query was made.
        set_option.set_option(getApplicationContext(),option_data,0);

        // The alert receiver stays scheduled only while the helper reports at least one active
        // reminder.
        if(helper.chk_remind_task_timar(1)>0) {
            common.set_AlertReceiver(getApplicationContext());
        }else{
            common.cancel_AlertReceiver(getApplicationContext());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Leaves the foreground at the end of each intent but keeps the last notification
            // shown.
            stopForeground(false);
        }
    }


    public void call_startForeground(){

        // Before Android O nothing is started in the foreground here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper n1 = new NotificationHelper(getApplicationContext());
            Notification.Builder notification1 = n1.getNotification();
            notification1.setSmallIcon(R.drawable.ic_stat_ic_notification)  // 通知アイコン
                    .setContentTitle(getString(R.string.app_svc_title))
                    .setContentText(getString(R.string.app_svc_con));
            // The generic service notification uses ID 1, separate from the task-ID notifications
            // posted during the run.
            startForeground(1, notification1.build());
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
