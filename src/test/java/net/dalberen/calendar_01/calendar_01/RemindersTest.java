/*
 * Drives the reminder path end to end under Robolectric: a task and its timer row are saved,
 * common.set_AlertReceiver arms an AlarmManager alarm, and the test moves local time to the alarm
 * minute. It then sends the alarm's PendingIntent, runs Service_set_remind by hand, and checks the
 * notifications, the rearmed alarm and the database rows. All tests share one shadow alarm manager
 * and one DatabaseHelper over the test application. Each test starts at 10:00:05 today. The clock
 * is faked by replacing the default time zone, so tearDown has to put back the zone captured when
 * the instance was built.
 */
package net.dalberen.calendar_01.calendar_01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Reminders: alarm scheduling, Service_set_remind, the reminder notification and its tap. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /** Today: the test clock stays within a day of the real one (a time zone offset is an int). */
    static final String DAY = new SimpleDateFormat("yyyy/MM/dd ", Locale.US).format(new Date());
    final Application app = RuntimeEnvironment.getApplication();
    final DatabaseHelper db = new DatabaseHelper(app);
    /**
     * Captured before setUp shifts the default zone, so tearDown can put back the real one.
     */
    final TimeZone zone = TimeZone.getDefault();
    /**
     * Shadow of the app's AlarmManager, taken in setUp; its scheduled alarms are whatever
     * common.set_AlertReceiver last left armed.
     */
    ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        // Every test starts at 10:00:05 today, local time, so a reminder at 10:01 is one minute
        // ahead and one at 10:00 counts as now.
        clockAt(DAY + "10:00");
    }

    @After
    public void tearDown() {
        // Without this the shifted default zone would stay in force for later tests run in the
        // same JVM.
        TimeZone.setDefault(zone);
    }

    // ---------------------------------------------------------------------------------- jobs

    @Test
    public void reminderOneMinuteAheadFiresItsAlarmAndNotifies() throws Exception {
        addTask("Dentist", DAY + "10:01", "0", "0");
        // addTask has already armed the alarm, so its trigger time, read in local time, must be
        // exactly the reminder minute.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(DAY + "10:01", local(alarm.triggerAtTime));

        // At 10:01:05 the reminder is due by the time the service runs.
        clockAt(DAY + "10:01");
        Service_set_remind service = fire(alarm);

        Notification n = find("Dentist");
        assertNotNull(n);
        // The notification text is the reminder's date and minute, not the task body.
        assertEquals(DAY + "10:01", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(NotificationHelper.CHANNEL_ID, n.getChannelId());
        // The service also runs in the foreground under a notification of its own, separate from
        // the reminder notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void tappingTheReminderOpensTheTaskForm() throws Exception {
        int tid = addTask("Dentist", DAY + "10:01", "0", "0");
        // tap fires the 10:01 reminder, sends its content intent and checks that the started
        // activity carries this tid as tid_remind.
        MainActivity activity = tap(tid, "Dentist");

        Fragment_task_form form = (Fragment_task_form) activity.getSupportFragmentManager()
                .findFragmentByTag("tag_Fragment_task_form");
        assertNotNull(form);
        assertEquals(tid, form.tid);
        assertEquals("Dentist", ((EditText) form.requireView().findViewById(R.id.add_task_list_title)).getText().toString());
        // Opening the task removes the reminder's notification.
        assertNull(find("Dentist"));
    }

    @Test
    public void repeatingReminderMovesOnAndStopsAfterItsCount() throws Exception {
        // Spinner positions: interval "3" minutes, count "3".
        int tid = addTask("Pills", DAY + "10:01", "0", "1");
        // Each pass expects the alarm to have been rearmed three minutes after the previous one,
        // moves the clock there and fires it, so 10:01, 10:04 and 10:07 make three firings.
        for (String time : new String[]{"10:01", "10:04", "10:07"}) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertEquals(DAY + time, local(alarm.triggerAtTime));
            clockAt(DAY + time);
            // Clearing first proves that each firing posts its own reminder, rather than a
            // notification left over from the pass before.
            nm().cancelAll();
            fire(alarm);
            assertNotNull(find("Pills"));
        }
        // After the third firing no alarm is left armed.
        assertNull(alarms.peekNextScheduledAlarm());
        String[] timer = db.sel_task_timer_data(tid);
        // Index 4 of the timer row ends at the last firing minute and index 6 at "2", up from the
        // "0" that addTask wrote.
        assertEquals(DAY + "10:07", timer[4]);
        assertEquals("2", timer[6]);
    }

    @Test
    public void turningTheReminderOffCancelsTheAlarm() throws Exception {
        int tid = addTask("Pills", DAY + "10:01", "0", "1");
        MainActivity activity = tap(tid, "Pills");
        // tap leaves the repeating reminder's next alarm armed, so there is something to cancel.
        assertNotNull(reminderAlarm());

        // The opened task shows DialogFragment_set_task_timer under the tag "dialog"; its reset
        // button turns the reminder off.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof DialogFragment_set_task_timer);
        dialog.requireDialog().findViewById(R.id.timer_reset_btn).performClick();
        // Idling the main looper lets the work posted by the click finish before the checks run.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(reminderAlarm());
        // Index 5 of the timer row, which addTask set to "1", is back at "0".
        assertEquals("0", db.sel_task_timer_data(tid)[5]);
    }

    @Test
    public void brokenPaidOptionFileFallsBackToUnpaidWithAToast() throws Exception {
        // Writes an unusable paid-option file and its companion file, so get_option has to fall
        // back.
        try (FileOutputStream out = app.openFileOutput("set_paid_option.csv", 0)) {
            out.write("x\n".getBytes("UTF-8"));
        }
        common.file_pref_save(app, "set_paid_option_pre.csv", "y\n");

        // The fallback result has "0" at index 0.
        assertEquals("0", new set_paid_option().get_option(app)[0]);

        // The toast is not shown directly; a start of Service_disp_toast_msg is queued, and the
        // test runs that service to see its toast and its foreground notification.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(Service_disp_toast_msg.class.getName(), start.getComponent().getClassName());
        Service_disp_toast_msg service = Robolectric.buildService(Service_disp_toast_msg.class, start)
                .create().startCommand(0, 1).get();
        assertEquals(app.getString(R.string.msg_048), ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    // --------------------------------------------------------------------------------- rules

    @Test
    public void serviceNotifiesActiveRemindersAfterItsPreviousRunUpToNow() {
        // Five reminders sit around the pass: before the previous run, at it, turned off, at now
        // and one minute ahead; with the clock at 10:00:05, only "now" should be notified.
        addTask("before", DAY + "09:49", "0", "0");
        addTask("at previous run", DAY + "09:50", "0", "0");
        int off = addTask("off", DAY + "09:55", "0", "0");
        addTask("now", DAY + "10:00", "0", "0");
        addTask("ahead", DAY + "10:01", "0", "0");
        // Turns the 09:55 reminder off by writing "0" at index 5 of its timer row.
        String[] timer = db.sel_task_timer_data(off);
        timer[5] = "0";
        db.saveData_task_timer(app, 0, timer);

        // No previous run recorded: the pass only stores now as the next lower bound.
        setPreviousRun(null);
        runService();
        assertNull(find("now"));
        // Option index 10 holds the minute of the last run; here it becomes 10:00.
        assertEquals(DAY + "10:00", new set_option().get_option(app)[10]);

        // With the previous run at 09:50, the window runs from after 09:50 up to and including
        // 10:00.
        setPreviousRun(DAY + "09:50");
        runService();
        assertNull(find("before"));
        // That minute was the previous run's to notify: no reminder is sent twice.
        assertNull(find("at previous run"));
        assertNull(find("off"));
        assertNotNull(find("now"));
        assertNull(find("ahead"));
        // After notifying, the service rearms the alarm for the next active reminder, 10:01.
        assertEquals(DAY + "10:01", local(alarms.peekNextScheduledAlarm().triggerAtTime));
    }

    @Test
    public void alarmGoesToTheEarliestActiveReminderStillAhead() {
        // Only active reminders after now count: 09:59 is past and 10:02 is off, so of 10:03 and
        // 10:05 the alarm must go to 10:03.
        addTask("past", DAY + "09:59", "0", "0");
        addTask("later", DAY + "10:05", "0", "0");
        int off = addTask("off", DAY + "10:02", "0", "0");
        addTask("next", DAY + "10:03", "0", "0");
        String[] timer = db.sel_task_timer_data(off);
        timer[5] = "0";
        db.saveData_task_timer(app, 0, timer);
        new common().set_AlertReceiver(app);

        // Each call replaces the earlier alarm rather than adding one per reminder, so exactly one
        // is scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(DAY + "10:03", local(alarms.peekNextScheduledAlarm().triggerAtTime));
    }

    // ------------------------------------------------------------------------------- helpers

    /** The reminder's alarm; the app's start also arms the 3-day widget's midnight refresh. */
    ShadowAlarmManager.ScheduledAlarm reminderAlarm() {
        // Matches on the component of the PendingIntent's saved intent, and returns null when no
        // reminder alarm is armed.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (Service_set_remind.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Makes the app's clock (it reads local time only) show 5 s past the given minute. */
    void clockAt(String minute) {
        // Parses the wanted minute as UTC, adds 5 s, and sets a default-zone offset equal to the
        // gap between that instant and the real now, so local time shows the wanted minute.
        // Example: a real now of 09:30:00 UTC and a wanted 10:00:05 give an offset of +30 min 5 s.
        // The clock then keeps ticking in real time from there.
        SimpleDateFormat utc = format();
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // The extra 5 s keeps the clock inside the minute, away from its boundary.
            long wall = utc.parse(minute).getTime() + 5000;
            TimeZone.setDefault(new SimpleTimeZone((int) (wall - System.currentTimeMillis()), "test"));
        } catch (java.text.ParseException e) {
            // A badly formed minute fails the test instead of leaving the clock unchanged.
            throw new AssertionError(e);
        }
    }

    /**
     * A single pattern serves both directions: clockAt parses and local prints minutes in the form
     * the reminder rows use.
     */
    static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
    }

    /**
     * Formats in the default zone, so an alarm time reads in the faked local time.
     */
    static String local(long time) {
        return format().format(new Date(time));
    }

    NotificationManager nm() {
        return app.getSystemService(NotificationManager.class);
    }

    /**
     * Matches on the title extra; null means nothing with that title was posted.
     */
    Notification find(String title) {
        for (Notification n : shadowOf(nm()).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        }
        return null;
    }

    /** A task with a reminder at time, saved and scheduled as DialogFragment_set_task_timer does. */
    int addTask(String title, String time, String interval_pos, String count_pos) {
        // Starts from the database's template row and copies values from index 1 onward, so index
        // 0 keeps the template's value.
        String[] task = db.get_note_info_data_tmpl();
        String now = common.getNowDate();
        // Index 3, the task's date, is the reminder minute with ":00" seconds added.
        String[] values = {null, now, now, time + ":00", "1", "1", "1", "1", "0", "", title, "body", "-1", "0", "0"};
        System.arraycopy(values, 1, task, 1, values.length - 1);
        int tid = (int) db.saveData_task(app, 0, task);
        String[] timer = db.sel_task_timer_data(tid);
        // The timer row links to the task at index 1 and holds the reminder minute at indices 2 to
        // 4. Index 5 "1" turns it on, and index 6 starts at "0".
        timer[1] = String.valueOf(tid);
        timer[2] = timer[3] = timer[4] = time;
        timer[5] = "1";
        timer[6] = "0";
        timer[8] = interval_pos;
        timer[9] = count_pos;
        db.saveData_task_timer(app, 0, timer);
        // Rearms from all saved reminders after each task, so the last call decides the single
        // armed alarm.
        new common().set_AlertReceiver(app);
        return tid;
    }

    void setPreviousRun(String minute) {
        set_option option = new set_option();
        String[] ary = option.get_option(app);
        // Null stands for no recorded run; the service reads its lower bound from option index 10.
        ary[10] = minute;
        option.set_option(app, ary, 0);
    }

    void runService() {
        Intent intent = new Intent(app, Service_set_remind.class);
        // Calls onHandleIntent directly on a created service, skipping the alarm, so the rules can
        // be checked at a fixed clock.
        Robolectric.buildService(Service_set_remind.class, intent).create().get().onHandleIntent(intent);
    }

    /** Fires the alarm: its PendingIntent starts Service_set_remind, which handles the start. */
    Service_set_remind fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Under Robolectric, sending the PendingIntent only queues a service start; the test
        // checks that the start names Service_set_remind, then builds and runs that service with
        // the same intent.
        alarm.operation.send();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(Service_set_remind.class.getName(), start.getComponent().getClassName());
        Service_set_remind service = Robolectric.buildService(Service_set_remind.class, start).create().get();
        service.onHandleIntent(start);
        return service;
    }

    /** Fires the reminder of tid at 10:01 and taps its notification; returns the started MainActivity. */
    MainActivity tap(int tid, String title) throws Exception {
        // Makes the 10:01 alarm due before firing it.
        clockAt(DAY + "10:01");
        fire(alarms.getNextScheduledAlarm());
        find(title).contentIntent.send();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(tid, start.getIntExtra("tid_remind", 0));
        // setup runs the activity through to resumed, and idling lets its posted fragment
        // transactions finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
