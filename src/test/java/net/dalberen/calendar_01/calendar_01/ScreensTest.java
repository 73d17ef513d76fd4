/*
 * Exercises MainActivity's screens from a launcher start under Robolectric. Tasks are written
 * straight into the database, the activity is built and set up, and each test clicks views, sends
 * key and touch events, then reads the fragments shown in the realtabcontent, contents02 and
 * contents03 containers. Dates come from common.get_cl_date so they match the app's own date
 * strings, and calendar cells are found by matching them against cl_Adapter's date list. Every
 * action that swaps fragments is followed by idling the main looper, because the transactions only
 * run then. setUp sets dl_file.base_url so the start-up downloads fail, and tearDown clears it.
 */
package net.dalberen.calendar_01.calendar_01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The main screens (month calendar, task list and panel, year view), used from the launcher start. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Context context;
    /**
     * Must print dates in the same form as common.get_cl_date, since cell compares the two
     * strings.
     */
    private final SimpleDateFormat ymd = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    /**
     * The calendar title form, for example "2024 / 12".
     */
    private final SimpleDateFormat title = new SimpleDateFormat("yyyy / MM", Locale.US);

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Start-up downloads fail at once, so they leave the files a test writes.
        dl_file.base_url = "http://127.0.0.1:1/";
    }

    @After
    public void tearDown() {
        // Clears the static URL so no later test class inherits it.
        dl_file.base_url = null;
    }

    // ---- jobs ----------------------------------------------------------------------------

    @Test
    public void calendarShowsThisMonthWithTaskChipOnItsDay() {
        String today = day(0);
        // Colour "2" gives today a chip; the chip shows the title's first letter, D for Dentist.
        save_task(today, "Dentist", "2");
        MainActivity activity = launch();

        Fragment_cl cl = (Fragment_cl) shown(activity, R.id.realtabcontent);
        assertEquals(title.format(Calendar.getInstance().getTime()), cl.cl_title.getText().toString());
        ViewGroup chips = cell(activity, today).findViewById(R.id.cl_con_in);
        assertEquals("D", ((TextView) ((ViewGroup) chips.getChildAt(0)).getChildAt(0)).getText().toString());
        // Tomorrow has no tasks, so its chip row has no children.
        assertEquals(0, ((ViewGroup) cell(activity, day(1)).findViewById(R.id.cl_con_in)).getChildCount());
        // Today's cell is painted with the cl_cell_now colour.
        assertEquals(ContextCompat.getColor(context, R.color.cl_cell_now),
                ((ColorDrawable) cell(activity, today).getBackground()).getColor());
    }

    @Test
    public void monthButtonsAndFlingsMoveTheMonth() {
        MainActivity activity = launch();
        Fragment_cl cl = (Fragment_cl) shown(activity, R.id.realtabcontent);

        // The next button and a right-to-left fling each move one month forward, and a
        // left-to-right fling and the previous button each move one back. After +1, +1, -1, -1 the
        // title is this month again.
        cl.requireView().findViewById(R.id.cl_next_btn).performClick();
        assertEquals(month_title(1), cl.cl_title.getText().toString());
        fling(activity, 280, 20);
        assertEquals(month_title(2), cl.cl_title.getText().toString());
        fling(activity, 20, 280);
        cl.requireView().findViewById(R.id.cl_pre_btn).performClick();
        assertEquals(month_title(0), cl.cl_title.getText().toString());
        // cl_date starts with the shown month as "yyyy/MM", which is the title with " / " made
        // "/".
        assertEquals(month_title(0).replace(" / ", "/"), cl.cl_date.substring(0, 7));
    }

    @Test
    public void tappingADayWithTasksOpensItsPanelAndBackClosesIt() {
        save_task(day(0), "Dentist", "0");
        save_task(day(0), "Shopping", "1");
        save_task(day(1), "Gym", "3");
        MainActivity activity = launch();

        // Tapping a day that has tasks opens Fragment_task_list in contents02 with that day's two
        // tasks only, and sets its open flag to 1; index 10 of each item is the title.
        cell(activity, day(0)).performClick();
        idle();
        Fragment_task_list panel = (Fragment_task_list) shown(activity, R.id.contents02);
        assertEquals(1, panel.Fragment_task_list_open_flg);
        assertEquals(2, panel.task_listView.getAdapter().getCount());
        assertEquals("Dentist", ((String[]) panel.task_listView.getAdapter().getItem(0))[10]);

        // Back closes the panel and resets its flag; it does not leave the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.contents02));
        assertEquals(0, panel.Fragment_task_list_open_flg);
    }

    @Test
    public void deletingADaysOnlyTaskEmptiesItsPanelAndCloseStillWorks() {
        save_task(day(0), "Dentist", "0");
        MainActivity activity = launch();
        cell(activity, day(0)).performClick();
        idle();
        Fragment_task_list panel = (Fragment_task_list) shown(activity, R.id.contents02);
        // Opens the task in the form; its delete icon asks through DialogFragment_msg, and
        // msg_btn_01 confirms.
        panel.task_listView.performItemClick(null, 0, 0);
        idle();
        activity.Fragment_task_form.set_task_del_icon.performClick();
        idle();
        DialogFragment_msg msg = (DialogFragment_msg) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        msg.getDialog().findViewById(R.id.msg_btn_01).performClick();
        idle();

        // After the delete, the same panel object stays shown with an empty list, and its close
        // button must still remove it.
        assertEquals(panel, shown(activity, R.id.contents02));
        assertEquals(0, panel.task_listView.getAdapter().getCount());
        panel.requireView().findViewById(R.id.list_close_btn).performClick();
        idle();
        assertNull(shown(activity, R.id.contents02));
    }

    @Test
    public void taskTabShowsTheListAndItsButtonCyclesTheFourModes() {
        save_task(day(30), "Later", "0");
        save_task(day(-30), "Old", "0");
        save_task(day(0), "Now", "0");
        MainActivity activity = launch();

        activity.findViewById(R.id.menu02_ll).performClick();
        idle();
        // Mode 0 lists every task by date ascending.
        assertEquals("Old,Now,Later", titles(activity));
        // Presses give modes 1, 2, 3, then back to 0: today and later, all descending, today only,
        // all ascending. The fourth press maps to 0 through mode % 4.
        String[] expected = {"Now,Later", "Later,Now,Old", "Now", "Old,Now,Later"};
        for (int mode = 1; mode <= 4; mode++) {
            shown(activity, R.id.realtabcontent).requireView().findViewById(R.id.task_list_mode_btn).performClick();
            idle();
            Fragment_task_list list = (Fragment_task_list) shown(activity, R.id.realtabcontent);
            assertEquals(mode % 4, list.list_mode_flg);
            // Each mode is stored straight away as option index 13.
            assertEquals(String.valueOf(mode % 4), new set_option().get_option(context)[13]);
            assertEquals(expected[mode - 1], titles(activity));
        }
        // A tapped task opens in the task form.
        ListView list = ((Fragment_task_list) shown(activity, R.id.realtabcontent)).task_listView;
        // In mode 0, position 2 is "Later", the last one by date.
        list.performItemClick(null, 2, 0);
        idle();
        assertTrue(shown(activity, R.id.contents03) instanceof Fragment_task_form);
        assertEquals("Later", activity.Fragment_task_form.task_data_ary[10]);
    }

    @Test
    public void yearTabShowsTheYearWithEraHeadings() {
        MainActivity activity = launch();
        activity.findViewById(R.id.menu_cl_year_ll).performClick();
        idle();

        Fragment_cl_year year = (Fragment_cl_year) shown(activity, R.id.realtabcontent);
        int yyyy = Calendar.getInstance().get(Calendar.YEAR);
        // The era heading is numbered as the year minus 2018; 2025, for example, gives 令和7.
        assertEquals(String.valueOf(yyyy), activity.title_yyyy_02.getText().toString());
        assertEquals("令和" + (yyyy - 2018), activity.title_gggy_02.getText().toString());
        assertEquals(View.VISIBLE, activity.title_yyyy_tbl.getVisibility());
        // The year view has four rows, and the first holds three months.
        assertEquals(4, year.cl_year_ll.getChildCount());
        assertEquals(3, ((ViewGroup) year.cl_year_ll.getChildAt(0)).getChildCount());

        // title_yyyy_03_ll steps to the next year.
        activity.title_yyyy_03_ll.performClick();
        assertEquals(String.valueOf(yyyy + 1), activity.title_yyyy_02.getText().toString());
    }

    @Test
    public void calendarModeOptionOneShowsTheDayListInsteadOfTheGrid() {
        String[] option_ary = new set_option().get_option(context);
        // Option index 15 at "1" is saved before launch, because the choice of calendar screen is
        // made at start.
        option_ary[15] = "1";
        new set_option().set_option(context, option_ary, 0);
        MainActivity activity = launch();

        assertTrue(shown(activity, R.id.realtabcontent) instanceof Fragment_cl_list);
        // A fling there reaches a Fragment_cl without a grid: nothing happens.
        activity.Fragment_cl.chg_month_next();
        activity.Fragment_cl.chg_month_pre();
    }

    @Test
    public void holidayFromHolidayCsvShowsInTheHolidayColour() throws IOException {
        // Takes the first Wednesday of this month (the 1st to the 7th) as the holiday, and the
        // Thursday after it (at most the 8th) as a plain day. Both therefore fall within the shown
        // month.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE, 1);
        while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) {
            cal.add(Calendar.DATE, 1);
        }
        String holiday = ymd.format(cal.getTime());
        cal.add(Calendar.DATE, 1);
        String thursday = ymd.format(cal.getTime());
        // holiday.csv holds one "date,name" line and is written before launch; setUp keeps the
        // start-up downloads from replacing it.
        FileWriter w = new FileWriter(new File(context.getFilesDir(), "holiday.csv"));
        w.write(holiday + ",Holiday\n");
        w.close();
        MainActivity activity = launch();

        assertEquals(Color.RED, ((TextView) cell(activity, holiday).findViewById(R.id.cl_date)).getCurrentTextColor());
        assertNotEquals(Color.RED, ((TextView) cell(activity, thursday).findViewById(R.id.cl_date)).getCurrentTextColor());
    }

    // ---- rules ---------------------------------------------------------------------------

    @Test
    public void calendarOpensOnTheMonthOfItsDateAndMovesAcrossTheYearEnd() {
        MainActivity activity = launch();
        // Given a date string, the calendar opens on that date's month. Across the year end, next
        // gives January, and two steps back give November.
        activity.call_Fragment_cl(0, -1, "2024/12/15 10:00:00");
        idle();
        Fragment_cl cl = activity.Fragment_cl;
        assertEquals("2024 / 12", cl.cl_title.getText().toString());
        cl.chg_month_next();
        assertEquals("2025 / 01", cl.cl_title.getText().toString());
        cl.chg_month_pre();
        cl.chg_month_pre();
        assertEquals("2024 / 11", cl.cl_title.getText().toString());

        // A null date builds a new Fragment_cl on the current month.
        activity.call_Fragment_cl(0, 0, null);
        idle();
        assertEquals(month_title(0), activity.Fragment_cl.cl_title.getText().toString());
        // The replaced calendar has no grid any more: moving it does nothing.
        cl.chg_month_next();
        assertEquals("2024 / 11", cl.cl_title.getText().toString());
    }

    @Test
    public void tappingADayWithoutTasksOpensNoPanelButTheNewTaskForm() {
        save_task(day(0), "Dentist", "0");
        MainActivity activity = launch();

        // Tomorrow has no tasks, so no panel opens; the new-task form appears in contents03, and
        // the panel flag stays 0.
        cell(activity, day(1)).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.contents02));
        assertTrue(shown(activity, R.id.contents03) instanceof Fragment_task_form);
        assertEquals(0, activity.Fragment_task_list.Fragment_task_list_open_flg);
    }

    // ---- helpers -------------------------------------------------------------------------

    private MainActivity launch() {
        // The same intent a launcher sends; setup runs create through resume.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(MainActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    private String day(int offset) {
        // The date offset days from today, in the app's own string form.
        return new common().get_cl_date(offset);
    }

    private String month_title(int offset) {
        // Setting day 1 first means the month step starts from the first of the month.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE, 1);
        cal.add(Calendar.MONTH, offset);
        return title.format(cal.getTime());
    }

    private void save_task(String date, String task_title, String color) {
        // Unset columns stay null; index 3 holds the date at 09:00, 8 the colour, 10 the title and
        // 11 an empty string.
        String[] row = new String[DatabaseHelper.task_tbl_col_nm];
        row[0] = "0";
        row[3] = date + " 09:00:00";
        row[8] = color;
        row[10] = task_title;
        row[11] = "";
        new DatabaseHelper(context).saveData_task(context, 0, row);
    }

    /** The grid cell of the date on the shown calendar. */
    private View cell(MainActivity activity, String date) {
        // Only visible cells are children of a GridView, so the adapter position is shifted by the
        // first visible position.
        GridView grid = AppStartTest.findGrid(shown(activity, R.id.realtabcontent).requireView());
        cl_Adapter adapter = (cl_Adapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (ymd.format(adapter.get_dateArray().get(i)).equals(date)) {
                return grid.getChildAt(i - grid.getFirstVisiblePosition());
            }
        }
        // Fails instead of returning null when the date is not in the shown grid.
        throw new AssertionError("no cell for " + date);
    }

    private static String titles(MainActivity activity) {
        ListView list = ((Fragment_task_list) shown(activity, R.id.realtabcontent)).task_listView;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Titles are index 10 of each row, joined in list order, for example "Old,Now,Later".
            sb.append(i > 0 ? "," : "").append(((String[]) list.getAdapter().getItem(i))[10]);
        }
        return sb.toString();
    }

    /** A fast horizontal swipe across the window, as MainActivity's gesture detector sees it. */
    private static void fling(MainActivity activity, float from_x, float to_x) {
        // Down, move and up 10 ms apart on the same line; the short times make the swipe count as
        // a fling, and 280 to 20 moves left, which goes forward a month.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from_x, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from_x + to_x) / 2, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to_x, 200, 0));
        idle();
    }
}
