/*
 * Places the app's four home-screen widgets through Robolectric's AppWidgetManager shadow, with
 * tasks stored straight into the database. Their views are then checked and refreshed three ways:
 * by the provider's broadcast actions, by running its scheduled JobService, and by the month
 * buttons that save the shown month in a set_option slot. Helpers build dates relative to now,
 * find views by id through nested layouts, read list rows through the adapter the list widget
 * binds, and check that dates stay readable on their backgrounds. The rule tests check cursor
 * handling, manifest registration, the year boundary and the limit on dots per day.
 */
package net.dalberen.calendar_01.calendar_01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The four home-screen widgets, placed and driven as the launcher and the job scheduler do. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Application ctx;
    private AppWidgetManager awm;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        awm = AppWidgetManager.getInstance(ctx);
        // Each update is applied to a freshly inflated view, as a host does, so list widgets bind
        // their RemoteViewsService through the intent the provider set.
        shadowOf(awm).setAlwaysRecreateViewsDuringUpdate(true);
    }

    // ---- helpers -------------------------------------------------------------------------------

    static String day(int addMonth, int addDay, String fmt) {
        // The month is added before the day. Calendar clamps a month end, so on 31 January, day(1,
        // 0, ...) gives the last day of February. Locale.US keeps the digits and separators in a
        // fixed form for comparisons.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, addMonth);
        c.add(Calendar.DATE, addDay);
        return new SimpleDateFormat(fmt, Locale.US).format(c.getTime());
    }

    void save(String date, String title, String wgFlg) {
        DatabaseHelper db = new DatabaseHelper(ctx);
        // Starts from the helper's template row and sets only what the widgets read: column 3
        // date, 5 widget flag ("1" listed on the widget), 8 colour, 10 title and 11 memo. The memo
        // is the title plus " body", so tests can check it.
        String[] row = db.get_note_info_data_tmpl();
        row[3] = date;
        row[5] = wgFlg;
        row[8] = "0";
        row[10] = title;
        row[11] = title + " body";
        db.saveData_task(ctx, 0, row);
    }

    int place(Class<? extends AppWidgetProvider> provider, int layout) {
        // Creating the widget runs the provider's onUpdate. Idling afterwards runs whatever that
        // update posted, so getViewFor shows the finished view.
        int id = shadowOf(awm).createWidget(provider, layout);
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    void send(Class<?> provider, String action) {
        // An explicit intent to the provider class, so only that provider receives the action,
        // just as a tap on a widget's pending intent would deliver it.
        ctx.sendBroadcast(new Intent(ctx, provider).setAction(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void runJob(Class<? extends JobService> job) {
        // Calls onStartJob directly with no JobParameters instead of going through the scheduler,
        // then idles so the widget update it starts completes.
        Robolectric.buildService(job).create().get().onStartJob(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The provider scheduled its periodic job, on a job service the system may bind. */
    void assertJob(int jobId, Class<? extends JobService> job) throws Exception {
        JobInfo info = ((JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(jobId);
        // Checks three things: the pending job with this id runs the given service, it is
        // periodic, and the manifest guards the service with BIND_JOB_SERVICE, which the system
        // needs to run a job.
        assertEquals(job.getName(), info.getService().getClassName());
        assertTrue(info.isPeriodic());
        assertEquals(android.Manifest.permission.BIND_JOB_SERVICE,
                ctx.getPackageManager().getServiceInfo(info.getService(), 0).permission);
    }

    String option(int slot) {
        // Reads one slot of the saved options on each call, so a test always sees the value
        // currently stored.
        return new set_option().get_option(ctx)[slot];
    }

    static List<View> find(View v, int id, List<View> out) {
        // Depth-first; the starting view counts too. The list is passed in and returned, so
        // results build up in the caller's list.
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), id, out);
        }
        return out;
    }

    /** Titles of the rows the list widget's adapter serves. */
    static List<String> listTitles(View root) {
        ListView list = root.findViewById(R.id.memo_list);
        List<String> titles = new ArrayList<>();
        // Builds every row from the adapter with no recycled view. The result therefore lists all
        // rows, not only those on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.task_title)).getText().toString());
        }
        return titles;
    }

    static View listRow(View root, int pos) {
        ListView list = root.findViewById(R.id.memo_list);
        return list.getAdapter().getView(pos, null, list);
    }

    /** Letters drawn in one day column of the 3-day widget. */
    static String cellLetters(View root, int containerId) {
        StringBuilder sb = new StringBuilder();
        // A column can hold several day blocks, so all four date ids are collected within that
        // column and their texts joined. For example, tasks Apple and Cake give "AC".
        for (int id : new int[]{R.id.cl_date01, R.id.cl_date02, R.id.cl_date03, R.id.cl_date04}) {
            for (View t : find(root.findViewById(containerId), id, new ArrayList<>())) sb.append(((TextView) t).getText());
        }
        return sb.toString();
    }

    static int visible(View root, int id) {
        int n = 0;
        // Counts views whose own visibility is VISIBLE; the parents' visibility is not checked.
        for (View v : find(root, id, new ArrayList<>())) if (v.getVisibility() == View.VISIBLE) n++;
        return n;
    }

    /** Day cell of day dd ("dd") of the month on screen: the grid starts on the Sunday before the 1st. */
    static View dayCell(View root, String yyyyMM, int dd) {
        Calendar c = Calendar.getInstance();
        // yyyyMM is "yyyy/MM", so the month is read from index 5. Calendar months start at 0,
        // hence the -1.
        c.set(Integer.parseInt(yyyyMM.substring(0, 4)), Integer.parseInt(yyyyMM.substring(5)) - 1, 1);
        ViewGroup grid = root.findViewById(R.id.cl_con_in01);
        // The offset of the 1st is its weekday counted from Sunday. If the month starts on a
        // Wednesday (DAY_OF_WEEK 4), the 1st is child 3 and day 5 is child 7.
        View cell = grid.getChildAt(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + dd - 1);
        assertEquals(String.format(Locale.US, "%02d", dd), ((TextView) cell.findViewById(R.id.cl_wg_day)).getText().toString());
        return cell;
    }

    /** The date is not drawn in the colour of the background behind it. */
    static void assertReadable(View bg, int textId) {
        // The background must be a plain ColorDrawable for this cast. The check compares the exact
        // text colour with the background colour.
        assertNotEquals(((ColorDrawable) bg.getBackground()).getColor(),
                ((TextView) bg.findViewById(textId)).getCurrentTextColor());
    }

    static String title(View root) {
        // Joins the year and month views with a slash so the result can be compared with "yyyy/MM"
        // strings such as the saved month option.
        return ((TextView) root.findViewById(R.id.titleText_yyyy)).getText() + "/"
                + ((TextView) root.findViewById(R.id.titleText_mm)).getText();
    }

    // ---- jobs ----------------------------------------------------------------------------------

    @Test
    public void taskListWidgetListsWidgetTasksAndRefreshes() throws Exception {
        save(day(0, 0, "yyyy/MM/dd 09:00:00"), "Dentist", "1");
        save(day(0, 0, "yyyy/MM/dd 10:00:00"), "Not on widget", "0");
        int id = place(wg_Provider.class, R.layout.wg_layout);
        View v = shadowOf(awm).getViewFor(id);
        // Once the list is bound, the loading message is hidden. Only the task flagged "1" is
        // listed, and its row shows the memo body.
        assertEquals(View.GONE, v.findViewById(R.id.cl_loarding_msg).getVisibility());
        assertEquals(List.of("Dentist"), listTitles(v));
        TextView body = listRow(v, 0).findViewById(R.id.task_text);
        assertEquals("Dentist body", body.getText().toString());

        save(day(0, 1, "yyyy/MM/dd 08:00:00"), "Gym", "1");
        // ACTION_UPDATE rebinds the list, so a task saved after placement appears on tomorrow's
        // date.
        send(wg_Provider.class, wg_Provider.ACTION_UPDATE);
        assertEquals(List.of("Dentist", "Gym"), listTitles(shadowOf(awm).getViewFor(id)));

        save(day(0, 2, "yyyy/MM/dd 08:00:00"), "Bank", "1");
        // Job id 0 belongs to this provider, and running the job picks up Bank without any
        // broadcast.
        assertJob(0, wg_JobService.class);
        runJob(wg_JobService.class);
        assertEquals(List.of("Dentist", "Gym", "Bank"), listTitles(shadowOf(awm).getViewFor(id)));
    }

    @Test
    public void calendarListWidgetShowsThreeDaysAndRefreshes() throws Exception {
        save(day(0, -1, "yyyy/MM/dd 09:00:00"), "Yoga", "1");
        save(day(0, 0, "yyyy/MM/dd 09:00:00"), "Apple", "1");
        // Banana has flag "0" and a leading space. It still shows as "B" in tomorrow's column but
        // is left out of the list below, which only holds flagged tasks, Later included.
        save(day(0, 1, "yyyy/MM/dd 09:00:00"), " Banana", "0");
        save(day(0, 2, "yyyy/MM/dd 09:00:00"), "Later", "1");
        int id = place(wg_cl_Provider.class, R.layout.wg_cl_layout);
        View v = shadowOf(awm).getViewFor(id);
        // The header starts with today's date; the third column header is tomorrow in "M/dd" form.
        assertEquals(day(0, 0, "yyyy/MM/dd"), ((TextView) v.findViewById(R.id.header_text)).getText().toString().split(" ")[0]);
        assertEquals(day(0, 1, "M/dd"), ((TextView) v.findViewById(R.id.cl_date_03)).getText().toString());
        assertReadable((View) v.findViewById(R.id.header_text).getParent(), R.id.header_text);
        assertReadable(v.findViewById(R.id.cl_con01), R.id.cl_date_01);
        assertReadable(v.findViewById(R.id.cl_con02), R.id.cl_date_02);
        assertReadable(v.findViewById(R.id.cl_con03), R.id.cl_date_03);
        // The three columns hold yesterday, today and tomorrow, each showing the first letter of
        // every task that day. Later, two days ahead, is in none of them.
        assertEquals("Y", cellLetters(v, R.id.cl_con_in01));
        assertEquals("A", cellLetters(v, R.id.cl_con_in02));
        assertEquals("B", cellLetters(v, R.id.cl_con_in03));
        // The list below shows the widget-flagged tasks, titles only.
        assertEquals(List.of("Yoga", "Apple", "Later"), listTitles(v));
        assertEquals(View.GONE, listRow(v, 0).findViewById(R.id.task_text).getVisibility());

        save(day(0, 0, "yyyy/MM/dd 11:00:00"), "Cake", "1");
        send(wg_cl_Provider.class, wg_cl_Provider.WG_CL_UPDATE);
        // A second task at 11:00 today adds its letter after Apple in time order.
        assertEquals("AC", cellLetters(shadowOf(awm).getViewFor(id), R.id.cl_con_in02));
        // WG_CL_UPDATE arms the next refresh for the coming midnight.
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // The alarm's trigger time is formatted in the default zone and must be 00:00:00 on
        // tomorrow's date.
        assertEquals(day(0, 1, "yyyy/MM/dd 00:00:00"), new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
                .format(shadowOf(am).getNextScheduledAlarm().getTriggerAtMs()));

        // A tap on tomorrow's column opens the app at that date.
        send(wg_cl_Provider.class, "net.dalberen.calendar_01.calendar_01.WG_CL_CLICK_CL03");
        // Column 3 is tomorrow, so the activity started by the tap carries tomorrow's date in
        // "cl_date".
        assertEquals(day(0, 1, "yyyy/MM/dd"), shadowOf(ctx).getNextStartedActivity().getStringExtra("cl_date"));

        save(day(0, 1, "yyyy/MM/dd 11:00:00"), "Dinner", "1");
        // Job id 1 belongs to this provider, and running it redraws tomorrow's column with Dinner
        // after Banana.
        assertJob(1, wg_cl_JobService.class);
        runJob(wg_cl_JobService.class);
        assertEquals("BD", cellLetters(shadowOf(awm).getViewFor(id), R.id.cl_con_in03));
    }

    @Test
    public void monthWidgetDrawsDotsMovesMonthsAndOpensApp() throws Exception {
        checkMonthWidget(wg_cl_gr_Provider.class, R.layout.wg_cl_gr_layout, 23, 2, wg_cl_gr_JobService.class,
                wg_cl_gr_Provider.WG_CL_GR_CLICK_01, wg_cl_gr_Provider.WG_CL_GR_CLICK_02,
                wg_cl_gr_Provider.WG_CL_GR_CLICK_03, wg_cl_gr_Provider.WG_CL_GR_CLICK_04);
    }

    @Test
    public void largeMonthWidgetUsesItsOwnActionsAndSlot() throws Exception {
        checkMonthWidget(wg_cl_gr_l_Provider.class, R.layout.wg_cl_gr_layout_l, 24, 3, wg_cl_gr_l_JobService.class,
                wg_cl_gr_l_Provider.WG_CL_GR_CLICK_01, wg_cl_gr_l_Provider.WG_CL_GR_CLICK_02,
                wg_cl_gr_l_Provider.WG_CL_GR_CLICK_03, wg_cl_gr_l_Provider.WG_CL_GR_CLICK_04);
    }

    /**
     * Shared by both month widgets. slot is the option index holding the shown month ("yyyy/MM"),
     * jobId is the provider's job, and prev, next, add and open are its broadcast actions. The
     * other month widget's slot must never change.
     */
    void checkMonthWidget(Class<? extends AppWidgetProvider> provider, int layout, int slot, int jobId,
                          Class<? extends JobService> job, String prev, String next, String add, String open)
            throws Exception {
        String month = day(0, 0, "yyyy/MM");
        int today = Integer.parseInt(day(0, 0, "d"));
        // The task is flagged "0", yet it still gets a dot: the month grid draws every task,
        // unlike the list widget.
        save(day(0, 0, "yyyy/MM/dd 09:00:00"), "Today", "0");
        int id = place(provider, layout);
        int other = slot == 23 ? 24 : 23;
        String otherBefore = option(other);
        View v = shadowOf(awm).getViewFor(id);
        assertEquals(month, title(v));
        assertEquals(month, option(slot));
        // Exactly one dot, in today's cell, and none anywhere else in the grid.
        assertEquals(1, visible(dayCell(v, month, today), R.id.task_point));
        assertEquals(1, visible(v, R.id.task_point));
        ViewGroup grid = v.findViewById(R.id.cl_con_in01);
        // Every day cell, whether in this month or outside it, must draw its number in a colour
        // different from its background.
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertReadable(grid.getChildAt(i), R.id.cl_wg_day);
        }

        // → shows the next month, which has no tasks and so no dots.
        send(provider, next);
        v = shadowOf(awm).getViewFor(id);
        assertEquals(day(1, 0, "yyyy/MM"), option(slot));
        assertEquals(day(1, 0, "yyyy/MM"), title(v));
        assertEquals(0, visible(v, R.id.task_point));
        send(provider, prev);
        assertEquals(month, option(slot));
        assertEquals(1, visible(shadowOf(awm).getViewFor(id), R.id.task_point));
        // Moving this widget's month never writes to the other widget's slot.
        assertEquals(otherBefore, option(other));

        send(provider, add);
        Intent started = shadowOf(ctx).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // add starts the app with wg_disp_mode_flg 2 and open with 1. Both extras are read with 0
        // as the default, so a missing extra fails the check.
        assertEquals(2, started.getIntExtra("wg_disp_mode_flg", 0));
        send(provider, open);
        started = shadowOf(ctx).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("wg_disp_mode_flg", 0));

        // The periodic job brings the widget back to the current month.
        assertJob(jobId, job);
        // Two months ahead, and the periodic job resets both the saved slot and the title to the
        // current month.
        send(provider, next);
        send(provider, next);
        runJob(job);
        assertEquals(month, option(slot));
        assertEquals(month, title(shadowOf(awm).getViewFor(id)));
    }

    // ---- rules ---------------------------------------------------------------------------------

    @Test
    public void listFactoryClosesItsPreviousCursorOnRefresh() throws Exception {
        wg_Factory factory = new wg_Factory(ctx, new Intent());
        // mCursor is private, so it is read by reflection. The test keeps the first cursor and
        // expects onDataSetChanged to have closed it when it loads again.
        Field cursor = wg_Factory.class.getDeclaredField("mCursor");
        cursor.setAccessible(true);
        factory.onCreate();
        Cursor first = (Cursor) cursor.get(factory);
        factory.onDataSetChanged();
        assertTrue(first.isClosed());
    }

    @Test
    public void eachProviderIsRegisteredWithTheLayoutItDraws() throws Exception {
        Object[][] widgets = {{wg_Provider.class, R.layout.wg_layout}, {wg_cl_Provider.class, R.layout.wg_cl_layout},
                {wg_cl_gr_Provider.class, R.layout.wg_cl_gr_layout}, {wg_cl_gr_l_Provider.class, R.layout.wg_cl_gr_layout_l}};
        for (Object[] w : widgets) {
            ActivityInfo info = ctx.getPackageManager().getReceiverInfo(
                    new ComponentName(ctx, (Class<?>) w[0]), PackageManager.GET_META_DATA);
            XmlResourceParser xml = ctx.getResources().getXml(info.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            // Skips the start document and any leading tokens up to the first element, which must
            // be the provider root holding android:initialLayout.
            while (xml.next() != XmlPullParser.START_TAG) { }
            assertEquals("appwidget-provider", xml.getName());
            assertEquals(w[1], xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));
        }
    }

    @Test
    public void monthButtonsCrossTheYearEnd() {
        // The widget is placed first and the option written afterwards, so the next broadcast
        // reads 2030/12 from the option and not today's month.
        int id = place(wg_cl_gr_Provider.class, R.layout.wg_cl_gr_layout);
        String[] opt = new set_option().get_option(ctx);
        opt[23] = "2030/12";
        new set_option().set_option(ctx, opt, 0);
        save("2031/01/05 10:00:00", "New year", "0");

        // Forward from December gives January of the next year, with the English month name shown
        // too and a dot on the 5th.
        send(wg_cl_gr_Provider.class, wg_cl_gr_Provider.WG_CL_GR_CLICK_02);
        View v = shadowOf(awm).getViewFor(id);
        assertEquals("2031/01", option(23));
        assertEquals("2031/01", title(v));
        assertEquals("January", ((TextView) v.findViewById(R.id.titleText_mm_eng)).getText().toString());
        assertEquals(1, visible(dayCell(v, "2031/01", 5), R.id.task_point));

        send(wg_cl_gr_Provider.class, wg_cl_gr_Provider.WG_CL_GR_CLICK_01);
        // Back twice from January 2031 gives November 2030, both in the option and in the title.
        send(wg_cl_gr_Provider.class, wg_cl_gr_Provider.WG_CL_GR_CLICK_01);
        assertEquals("2030/11", option(23));
        assertEquals("2030/11", title(shadowOf(awm).getViewFor(id)));
    }

    @Test
    public void dayWithMoreTasksThanDotsShowsMoreMark() {
        String month = day(0, 0, "yyyy/MM");
        // The hour is "0" plus i, so the times run 00:00 to 06:00 on the 10th and 00:00 to 04:00
        // on the 12th, giving seven and five tasks in the current month.
        for (int i = 0; i < 7; i++) save(month + "/10 0" + i + ":00:00", "Busy " + i, "0");
        for (int i = 0; i < 5; i++) save(month + "/12 0" + i + ":00:00", "Full " + i, "0");
        int small = place(wg_cl_gr_Provider.class, R.layout.wg_cl_gr_layout);
        int large = place(wg_cl_gr_l_Provider.class, R.layout.wg_cl_gr_layout_l);
        for (int id : new int[]{small, large}) {
            View v = shadowOf(awm).getViewFor(id);
            View busy = dayCell(v, month, 10);
            // Both sizes show at most five dots per day. Seven tasks fill all five and add a more
            // mark inside the second dot row.
            assertEquals(5, visible(busy, R.id.task_point));
            // The mark follows the fifth dot in the second row.
            assertNotNull(busy.findViewById(R.id.cl_wg_task_cnt_ll2).findViewById(R.id.task_point_more));
            View full = dayCell(v, month, 12);
            assertEquals(5, visible(full, R.id.task_point));
            assertNull(full.findViewById(R.id.task_point_more));
            // Five tasks exactly fill the dots with no mark. The cell holds six dot views, so one
            // stays hidden.
            assertEquals(6, find(full, R.id.task_point, new ArrayList<>()).size());
        }
    }
}
