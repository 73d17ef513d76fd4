/*
 * Robolectric tests that drive the calendar app through its screens and read the results back from
 * DatabaseHelper, set_option, the widget factory and the alarm manager. Plain checks follow for
 * date strings, the month grid, option storage, and the task, category and reminder tables. Each
 * test gets a fresh Robolectric application, so preferences and database rows from one test never
 * reach the next. Screen tests begin with startInListMode, and idle runs whatever the main looper
 * has due.
 */
package net.dalberen.calendar_01.calendar_01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CoreDataTest {
    Context ctx = RuntimeEnvironment.getApplication();

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as the launcher does, with the calendar in list mode (option 15 "1"). */
    MainActivity startInListMode() {
        set_option opt = new set_option();
        String[] ary = opt.get_option(ctx);
        // Saved before the activity is built, so the activity reads list mode when it starts.
        ary[15] = "1";
        opt.set_option(ctx, ary, 0);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return a;
    }

    static boolean showsText(View v, String text) {
        // Matches the whole displayed text and searches depth first, so "Dent" would not match a
        // row showing "Dentist".
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (showsText(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    // ---- jobs ------------------------------------------------------------------------------

    @Test
    public void taskSavedByFormIsReadByDayListAndWidget() {
        MainActivity a = startInListMode();
        a.call_task_form(0, "", null, 0);
        idle();
        Fragment_task_form form = (Fragment_task_form) a.getSupportFragmentManager()
                .findFragmentByTag("tag_Fragment_task_form");
        ((EditText) form.requireView().findViewById(R.id.add_task_list_title)).setText("Dentist");
        // Only the title is typed; today's row showing it afterwards shows that the new task lands
        // on today.
        form.set_add_task_close();
        idle();

        a.call_Fragment_cl(0, 0, "");
        idle();
        ListView list = a.findViewById(R.id.listView1);
        // The test takes adapter position 366 as today's row in list mode.
        View today = list.getAdapter().getView(366, null, list);
        assertTrue(showsText(today, "Dentist"));

        wg_Factory factory = new wg_Factory(ctx, new Intent());
        factory.onCreate();
        // The widget factory reads the same database and counts exactly the one saved task.
        assertEquals(1, factory.getCount());
        factory.onDestroy();
    }

    @Test
    public void categoryCreatedInDialogShowsInCategoryList() {
        MainActivity a = startInListMode();
        DialogFragment_ctg_nm_edit d = new DialogFragment_ctg_nm_edit();
        d.show(a.getSupportFragmentManager(), "ctg");
        idle();
        ((EditText) d.getDialog().findViewById(R.id.ctg_nm)).setText("Work");
        d.getDialog().findViewById(R.id.ctg_nm_edit_btn).performClick();
        idle();

        a.call_Fragment_cl(0, 0, "");
        idle();
        Spinner spinner = a.findViewById(R.id.set_ctg_nm_cl);
        boolean found = false;
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            found |= "Work".equals(spinner.getAdapter().getItem(i));
        }
        assertTrue(found);
    }

    @Test
    public void listModeCategoryFilterWorksAfterACategoryIsDeletedOrUnnamed() {
        DatabaseHelper db = new DatabaseHelper(ctx);
        db.saveData_ctg_mst(ctx, 0, new String[]{"0", "0", "0", "Work"});
        // A category without a name is left out of the spinner.
        db.saveData_ctg_mst(ctx, 0, new String[]{"0", "0", "0", ""});
        db.saveData_ctg_mst(ctx, 0, new String[]{"0", "0", "0", "Home"});
        long[] tid = new long[2];
        String[] titles = {"Trip", "Gym"};
        for (int i = 0; i < 2; i++) {
            String[] row = db.get_note_info_data_tmpl();
            // Both tasks are dated today at 09:00 through get_cl_date(0).
            row[3] = new common().get_cl_date(0) + " 09:00:00";
            row[10] = titles[i];
            tid[i] = db.saveData_task(ctx, 0, row);
        }
        db.saveData_ctg_rt(ctx, 0, new String[][]{{String.valueOf(db.get_ctgid("Home")), String.valueOf(tid[0]), ""}});
        // After this, position 0 must show both tasks and position 1 only "Trip", so with "Work"
        // deleted and the unnamed row skipped, position 1 is "Home".
        db.del_ctg_mst(db.get_ctgid("Work"));

        MainActivity a = startInListMode();
        // Selecting 1 first and then 0 also checks that the filter is lifted when the selection
        // goes back.
        for (int pos : new int[]{1, 0}) {
            ((Spinner) a.findViewById(R.id.set_ctg_nm_cl)).setSelection(pos);
            idle();
            assertEquals(pos, ((Spinner) a.findViewById(R.id.set_ctg_nm_cl)).getSelectedItemPosition());
            ListView list = a.findViewById(R.id.listView1);
            View today = list.getAdapter().getView(366, null, list);
            assertTrue(showsText(today, "Trip"));
            assertEquals(pos == 0, showsText(today, "Gym"));
        }
    }

    @Test
    public void emptyCategoryNameIsRefusedWithMessage() {
        MainActivity a = startInListMode();
        DialogFragment_ctg_nm_edit d = new DialogFragment_ctg_nm_edit();
        d.show(a.getSupportFragmentManager(), "ctg");
        idle();
        d.getDialog().findViewById(R.id.ctg_nm_edit_btn).performClick();
        idle();
        assertEquals(a.getString(R.string.msg_052), ShadowToast.getTextOfLatestToast());
        // The refused name leaves the category table empty, and the dialog stays open for another
        // try.
        assertEquals(0, new DatabaseHelper(ctx).readData_ctg_mst(0).length);
        assertTrue(d.getDialog().isShowing());
    }

    @Test
    public void savedThemeOptionIsThereAfterRestart() {
        MainActivity a = startInListMode();
        a.set_app_color(4);
        // Changing the theme finishes this activity; the next start below must come up in theme 4.
        assertTrue(a.isFinishing());

        MainActivity b = startInListMode();
        assertEquals("4", b.option_ary[3]);
        // The restarted activity wears theme 4 (blue): its title colour attribute resolves to it.
        assertEquals(ctx.getColor(R.color.tab_sel_on_bl), b.common.get_color(b, R.attr.app_title_background));
    }

    @Test
    public void restartWaitsForARunningFileSaveAndThenStartsOneNewInstance() {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo save = new ActivityManager.RunningServiceInfo();
        save.service = new ComponentName(ctx, IntentService_file_save.class);
        // The shadow ActivityManager reports the file save service as running, which is what
        // restart waits on.
        shadowOf(am).setServices(Collections.singletonList(save));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().restart();
        c.destroy();
        // Nothing starts while the save runs; once it has ended one new instance does, and no more.
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        shadowOf(am).setServices(Collections.emptyList());
        // Thirty seconds of clock time let the waiting restart see that the service list is now
        // empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // getNextStartedActivity removes the intent it returns, so the null from the second call
        // proves only one start.
        assertEquals(1, shadowOf(c.get()).getNextStartedActivity().getIntExtra("restart_flg", 0));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void recentFileListTakesNamesWhileItHasEmptySlots() {
        MainActivity a = startInListMode();
        for (String nm : new String[]{"a.txt", "b.txt", "a.txt"}) {
            a.tab_info_ary = a.set_task_file_nm(nm);
        }
        // Adding "a.txt" again moves it behind "b.txt" instead of adding a copy, and the third
        // slot stays null; only the first three slots are compared.
        assertArrayEquals(new String[]{"b.txt", "a.txt", null}, Arrays.copyOf(a.tab_info_ary, 3));
    }

    @Test
    public void paidOptionIsUnpaidOnFreshInstall() {
        assertEquals("0", new set_paid_option().get_option(ctx)[0]);
    }

    // ---- rules -----------------------------------------------------------------------------

    @Test
    public void dateAndTimeStrings() {
        common c = new common();
        assertTrue(common.getNowDate().matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // Month and day are zero padded, and an already padded date comes back unchanged.
        assertEquals("2024/03/05", c.date_fchg("2024/3/5"));
        assertEquals("2024/03/05", c.date_fchg("2024/03/05"));
        assertEquals("09:05", c.time_fchg("9:5"));
        assertEquals("09:05", c.time_fchg("09:05"));
        assertArrayEquals(new String[]{"2024", "03", "05", "09", "30", "15"}, c.ex_date("2024/03/05 09:30:15"));
        // A null date still gives at least five parts rather than throwing.
        assertTrue(c.ex_date(null).length >= 5);
        assertEquals("09", c.ex_time("09:30:00")[0]);
        assertEquals("30", c.ex_time("09:30:00")[1]);
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
        assertEquals(today, c.get_cl_date(0));
        // 2024 is a leap year: 29 days from 31 January to 29 February plus 1 to 1 March makes 30,
        // and the time part is ignored.
        assertEquals(30, common.diff_date("2024/01/31", "2024/03/01 10:00:00"));
        // An empty start counts as today, so tomorrow is 1 day away.
        assertEquals(1, common.diff_date("", c.get_cl_date(1)));
        // One month on from 31 January 2024 lands on 29 February, 29 days later; one month back
        // from 31 March also lands on 29 February, 31 days earlier.
        assertEquals(29, common.get_next_month("2024/01/31", 1));
        assertEquals(-31, common.get_next_month("2024/03/31", -1));
        // A name that already ends in ".txt" is not given a second one.
        assertEquals("note.txt", c.chk_extension(c.chk_extension("note")));
        assertEquals("note", c.del_extension("note.txt"));
        assertNull(c.del_extension(null));
        // The full-width ideographic space and ordinary spaces are trimmed from both ends, while
        // the inner space stays.
        assertEquals("a b", c.chr_trim("\u3000 a b \u3000"));
        assertFalse(common.isNumber(null));
        // A decimal such as "1.5" is rejected as well as null.
        assertFalse(common.isNumber("1.5"));
    }

    @Test
    public void monthGridStartsOnSundayAndMoves() {
        cl_DateManager m = new cl_DateManager();
        m.mCalendar.set(2015, Calendar.FEBRUARY, 10);
        // February 2015 starts on a Sunday and has 28 days, so it fills exactly 4 weeks.
        assertEquals(4, m.getWeeks());
        m.nextMonth();
        List<Date> days = m.getDays();
        assertEquals(m.getWeeks() * 7, days.size());
        // March 2015 also starts on a Sunday, but its 31 days need 5 weeks, and the last cell, 4
        // April, lies outside the month.
        assertEquals(5, m.getWeeks());
        assertEquals(new GregorianCalendar(2015, Calendar.MARCH, 1).getTime(), strip(days.get(0)));
        assertTrue(m.isCurrentMonth(days.get(0)));
        assertFalse(m.isCurrentMonth(days.get(days.size() - 1)));
        m.prevMonth();
        m.prevMonth();
        days = m.getDays();
        assertEquals(Calendar.SUNDAY, m.getDayOfWeek(days.get(0)));
        // January 2015 starts on a Thursday, so its grid opens on the Sunday before, 28 December
        // 2014, while the calendar itself stays in January.
        assertEquals(new GregorianCalendar(2014, Calendar.DECEMBER, 28).getTime(), strip(days.get(0)));
        assertEquals(Calendar.JANUARY, m.mCalendar.get(Calendar.MONTH));
    }

    static Date strip(Date d) {
        // Drops the time of day so grid dates compare equal to plain midnight dates.
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).getTime();
    }

    @Test
    public void optionDefaultsAndFreshCopies() {
        set_option opt = new set_option();
        String[] ary = opt.get_option(ctx);
        assertTrue(ary.length >= 26);
        for (int i : new int[]{0, 1, 3, 9, 13, 15, 22}) {
            assertEquals("0", ary[i]);
        }
        assertNull(ary[16]);
        ary[10] = "2024/03/05 09:30";
        opt.set_option(ctx, ary, 0);
        // Changing the array after saving leaves the stored value alone, because get_option builds
        // a new array from the stored strings.
        ary[10] = "changed";
        assertEquals("2024/03/05 09:30", opt.get_option(ctx)[10]);
        assertEquals("2024/03/05 09:30", set_option.pre_aldate);
    }

    @Test
    public void taskAndCategoryRows() {
        DatabaseHelper db = new DatabaseHelper(ctx);
        String[] row = db.get_note_info_data_tmpl();
        row[2] = "2024/03/05 08:00:00";
        row[3] = "2024/03/05 09:30:00";
        row[5] = "1";
        row[8] = "2";
        row[10] = "Title";
        long id = db.saveData_task(ctx, 0, row);
        assertTrue(id > 0);
        // The task is found again by its title and the value in slot 2.
        assertEquals((int) id, db.get_task_tid("Title", "2024/03/05 08:00:00"));
        String[] read = db.sel_task_data((int) id);
        assertEquals(String.valueOf(id), read[0]);
        assertEquals("2", read[8]);
        assertEquals("Title", read[10]);
        read[10] = "Renamed";
        // Saving a row that already carries its id in slot 0 updates that task rather than adding
        // one, as the count of 1 below shows.
        assertEquals(id, db.saveData_task(ctx, 0, read));
        assertEquals(1, db.readData_task(0, 0, 0).length);
        // The widget month query takes a "yyyy/MM" prefix: the March task is found and April is
        // empty.
        assertEquals("Renamed", db.sel_wg_cl_gr_task("2024/03")[0][10]);
        assertEquals(0, db.sel_wg_cl_gr_task("2024/04").length);
        assertEquals(1, db.chk_task_date_umu("2024/03/05"));
        assertEquals(0, db.chk_task_date_umu("2024/03/06"));
        // An unknown id gives a row whose id slot is null, not a null array.
        assertNull(db.sel_task_data(999)[0]);

        db.saveData_ctg_mst(ctx, 0, new String[]{"0", "0", "0", "Home"});
        int ctgid = db.get_ctgid("Home");
        assertTrue(ctgid > 0);
        db.saveData_ctg_rt(ctx, 0, new String[][]{{String.valueOf(ctgid), String.valueOf(id), "n.txt"}, {null, null, null}});
        // Here sel_file_ctg returns ctg_rt_ary_cnt rows, the first holding the category name in
        // slot 3; the all-null second link row adds nothing.
        assertEquals("Home", db.sel_file_ctg("", (int) id)[0][3]);
        assertEquals(DatabaseHelper.ctg_rt_ary_cnt, db.sel_file_ctg("", (int) id).length);
        // The third argument of readData_task filters by category id: the linked id finds the task
        // and the next id finds nothing.
        assertEquals(1, db.readData_task(0, 0, ctgid).length);
        assertEquals(0, db.readData_task(0, 0, ctgid + 1).length);
        db.del_ctg_rt("n.txt", 0);
        // Removing the links by the file name "n.txt" empties the first row's id.
        assertNull(db.sel_file_ctg("", (int) id)[0][0]);
        db.del_task(String.valueOf(id));
        assertEquals(0, db.readData_task(0, 0, 0).length);
    }

    @Test
    public void reminderRowsAndAlarm() {
        DatabaseHelper db = new DatabaseHelper(ctx);
        common c = new common();
        String[] def = db.sel_task_timer_data(0);
        // Values for a task without a timer: the test relies on slot 1 being "0" and slot 7 being
        // "1".
        assertEquals("0", def[1]);
        assertEquals("1", def[7]);
        assertEquals(0, db.chk_remind_task());

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, 2);
        // Two hours ahead, to the minute, so the alarm lies in the future.
        String at = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(cal.getTime());
        String[] timer = db.sel_task_timer_data(7);
        timer[1] = "7";
        timer[2] = at + ":00";
        timer[4] = at + ":00";
        timer[5] = "1";
        db.saveData_task_timer(ctx, 0, timer);
        assertEquals(at + ":00", db.sel_task_timer_data(7)[2]);
        // The condition Service_set_remind builds finds the row by its minute.
        String[][] due = db.get_task_timar_data("status = 1 and al_set_date >= '" + at + "' and al_set_date <= '" + at + "' ");
        assertEquals(1, due.length);
        assertEquals("7", due[0][1]);
        assertEquals(1, db.chk_remind_task_timar(1));

        c.set_AlertReceiver(ctx);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // set_AlertReceiver schedules an alarm from the active timer row.
        assertNotNull(shadowOf(am).peekNextScheduledAlarm());
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The alarm fires at the reminder minute with seconds and milliseconds cleared.
        assertEquals(cal.getTimeInMillis(), shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(Service_set_remind.class.getName(),
                shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        // Status 0 in slot 5 turns the reminder off, and rescheduling then leaves no alarm
        // pending.
        timer[5] = "0";
        db.saveData_task_timer(ctx, 0, timer);
        assertEquals(0, db.chk_remind_task_timar(1));
        c.set_AlertReceiver(ctx);
        assertNull(shadowOf(am).peekNextScheduledAlarm());
    }
}
