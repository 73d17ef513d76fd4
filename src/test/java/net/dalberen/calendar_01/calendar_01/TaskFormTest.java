/*
 * Drives the task form the way a user would, through MainActivity's entry points. Each step clicks
 * a view and then idles the main looper so the posted fragment transactions and dialogs take
 * effect. The results are then checked in the database through a DatabaseHelper opened on the same
 * activity. Helpers open a form for a new day or for a stored task, save a task and return its id,
 * find the newest shown dialog of a class, and force layout heights to simulate the soft keyboard.
 * The tests cover user jobs (create, edit, delete, categories, sharing, voice input) and rules
 * (empty forms, category limit, keyboard detection).
 */
package net.dalberen.calendar_01.calendar_01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Task form, its dialogs (icon, date/time, message, categories) and the keyboard layout. */
@RunWith(RobolectricTestRunner.class)
public class TaskFormTest {
    /**
     * Both fields are replaced before every test by start(), so no test sees another test's
     * activity or helper.
     */
    MainActivity a;
    DatabaseHelper db;

    @Before
    public void start() {
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    void start(Intent intent) {
        a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // setup() leaves work posted during onCreate, such as fragment commits, waiting on the
        // paused main looper. That includes the form opened from a share intent, which must exist
        // when start() returns.
        idle();
        db = new DatabaseHelper(a);
    }

    /**
     * Runs every task already queued on the main looper. Call it after any click whose effect is a
     * fragment transaction or a posted dialog, or the following assertion sees the old state.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As a tap on a calendar day (cl_Adapter). */
    Fragment_task_form openDay(String day) {
        // A null row tells call_task_form this is a new task; the day string becomes its date. The
        // form is read back from the activity's field after idling, because the fragment is
        // attached only by then.
        a.call_task_form(0, day, null, 0);
        idle();
        return a.Fragment_task_form;
    }

    /** As a tap on a task in a list (Fragment_cl_list). */
    Fragment_task_form open(int tid) {
        // Passes the stored row from sel_task_data with an empty day, the same arguments as a list
        // tap, so the form fills its fields from that row.
        a.call_task_form(0, "", db.sel_task_data(tid), 0);
        idle();
        return a.Fragment_task_form;
    }

    void close(Fragment_task_form f) {
        // The close button both saves and dismisses the form, as the tests show by reading the
        // database right after it.
        f.list_close_btn.performClick();
        idle();
    }

    int saveTask(String title, String memo) {
        Fragment_task_form f = openDay("2024/05/10");
        f.add_task_list_title.setText(title);
        f.add_task_editText.setText(memo);
        close(f);
        // Returns column 0 of the last row that readData_task(0, 0, 0) gives back. Callers only
        // use it when the task just saved is that row, for example when it is the only task.
        String[][] rows = db.readData_task(0, 0, 0);
        return Integer.parseInt(rows[rows.length - 1][0]);
    }

    Fragment formShown() {
        // Returns null once the form has been removed, which is how the tests check that closing
        // or deleting dismissed it.
        return a.getSupportFragmentManager().findFragmentByTag("tag_Fragment_task_form");
    }

    <T extends DialogFragment> T shown(Class<T> c) {
        List<Fragment> list = a.getSupportFragmentManager().getFragments();
        // Searches from the newest fragment back, so when dialogs are stacked the one most
        // recently shown wins. If none matches it fails with the class name.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (c.isInstance(list.get(i))) return c.cast(list.get(i));
        }
        throw new AssertionError(c.getSimpleName() + " not shown");
    }

    static void click(DialogFragment d, int id) {
        // Looks the view up in the dialog's own window rather than the activity, then idles so the
        // click's effects are applied.
        d.getDialog().findViewById(id).performClick();
        idle();
    }

    void newCategory(DialogFragment from, String name) {
        // Adding a category opens a second dialog for the name. Confirming it adds the new name to
        // the list in the dialog passed in.
        click(from, R.id.ctg_add_btn);
        DialogFragment_ctg_nm_edit e = shown(DialogFragment_ctg_nm_edit.class);
        e.ctg_nm_editText.setText(name);
        click(e, R.id.ctg_nm_edit_btn);
    }

    static View row(DialogFragment_ctg_mnt m, int pos) {
        // Asks the adapter for a fresh row view instead of reading one on screen. After a rename
        // or delete the row therefore shows the adapter's current data without a layout pass.
        return m.ctg_mnt_listView.getAdapter().getView(pos, null, m.ctg_mnt_listView);
    }

    static void measure(View v, int height) {
        // Keeps the current width and forces an exact height, which is how the layout code sees
        // the soft keyboard take part of the screen.
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    //--------------------------------------------------------------------------------------------
    // jobs
    //--------------------------------------------------------------------------------------------
    @Test
    public void newTaskFromCalendarDayIsSavedOnClose() {
        Fragment_task_form f = openDay("2024/05/10");
        assertEquals("2024/05/10", f.add_task_date.getText().toString());
        f.add_task_list_title.setText("Dentist");
        f.add_task_editText.setText("Bring the card");
        f.task_color03.performClick();
        f.set_task_icon.performClick();
        idle();
        click(shown(DialogFragment_set_task_icon.class), R.id.task_icon_img_05);
        f.add_task_date.performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so (2024, 5, 20) is 20 June 2024. That is why the
        // stored date below is "2024/06/20" and not the May day the form opened on.
        dp.updateDate(2024, 5, 20);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        f.add_task_time.performClick();
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(9, 30);
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        close(f);

        String[][] rows = db.readData_task(0, 0, 0);
        assertEquals(1, rows.length);
        // Columns as this test reads them: 3 date and time, 8 colour from task_color03, 10 title,
        // 11 memo, 12 icon from task_icon_img_05.
        assertEquals(Arrays.asList("2024/06/20 09:30:00", "3", "Dentist", "Bring the card", "5"),
                Arrays.asList(rows[0][3], rows[0][8], rows[0][10], rows[0][11], rows[0][12]));
        // chk_task_date_umu finds the task under its new date, so changing the date moved the task
        // and did not copy it.
        assertEquals(1, db.chk_task_date_umu("2024/06/20"));
        assertNull(formShown());
    }

    @Test
    public void savedTaskReopensAndSavesChanges() {
        int tid = saveTask("Dentist", "Bring the card");
        Fragment_task_form f = open(tid);
        assertEquals("Dentist", f.add_task_list_title.getText().toString());
        assertEquals("Bring the card", f.add_task_editText.getText().toString());
        f.add_task_list_title.setText("Dentist at 10");
        close(f);
        // Still one row: reopening a stored task and closing it updates that row by id instead of
        // inserting another.
        assertEquals(1, db.readData_task(0, 0, 0).length);
        assertEquals("Dentist at 10", db.sel_task_data(tid)[10]);
    }

    @Test
    public void taskIsDeletedAfterConfirmation() {
        int tid = saveTask("Dentist", "");
        Fragment_task_form f = open(tid);
        f.set_task_del_icon.performClick();
        idle();
        DialogFragment_msg msg = shown(DialogFragment_msg.class);
        // msg_mode_flg 1 is the mode the delete icon opens. msg_btn_01 then confirms it, which
        // removes the row and closes the form as well.
        assertEquals(1, msg.msg_mode_flg);
        click(msg, R.id.msg_btn_01);
        assertEquals(0, db.readData_task(0, 0, 0).length);
        assertNull(formShown());
    }

    @Test
    public void twoCategoriesChosenShowOnTheForm() {
        Fragment_task_form f = openDay("2024/05/10");
        f.add_task_list_title.setText("Trip");
        f.set_ctg_nm_ll.performClick();
        idle();
        DialogFragment_ctg_list list = shown(DialogFragment_ctg_list.class);
        newCategory(list, "Work");
        newCategory(list, "Home");
        ListView lv = list.ctg_listView;
        assertEquals(2, lv.getCount());
        // performItemClick with a null view is enough for a multiple-choice ListView to toggle the
        // checked state at that position. The two clicks pick Work and Home in the order they were
        // created.
        lv.performItemClick(null, 0, 0);
        lv.performItemClick(null, 1, 1);
        click(list, R.id.ctg_set_btn);
        assertEquals("Work", f.set_ctg_nm01_textView.getText().toString());
        assertEquals("Home", f.set_ctg_nm02_textView.getText().toString());
        close(f);

        // Reopening from the stored row shows that the chosen categories were saved with the task
        // and loaded back, not only copied onto the form.
        f = open(Integer.parseInt(db.readData_task(0, 0, 0)[0][0]));
        assertEquals(View.VISIBLE, f.set_ctg_nm02_textView.getVisibility());
        assertEquals("Work", f.set_ctg_nm01_textView.getText().toString());
        assertEquals("Home", f.set_ctg_nm02_textView.getText().toString());
    }

    @Test
    public void categoryIsRenamedAndDeleted() {
        // Mode 0 with the name in column 3 inserts a category. Work and Home are inserted in that
        // order, and the id 2 used for the link below relies on that.
        db.saveData_ctg_mst(a, 0, new String[]{"0", "0", "0", "Work"});
        db.saveData_ctg_mst(a, 0, new String[]{"0", "0", "0", "Home"});
        int tid = saveTask("Trip", "");
        db.saveData_ctg_rt(a, 0, new String[][]{{"2", String.valueOf(tid), ""}});
        a.call_Fragment_ctg_nmt();
        idle();
        DialogFragment_ctg_mnt mnt = shown(DialogFragment_ctg_mnt.class);

        row(mnt, 0).findViewById(R.id.ctg_mnt_edit_btn).performClick();
        idle();
        DialogFragment_ctg_nm_edit e = shown(DialogFragment_ctg_nm_edit.class);
        assertEquals("Work", e.ctg_nm_editText.getText().toString());
        e.ctg_nm_editText.setText("Office");
        click(e, R.id.ctg_nm_edit_btn);
        // The rename shows in the maintenance list at once, because row() builds the view from the
        // adapter's current data.
        assertEquals("Office", ((android.widget.TextView) row(mnt, 0).findViewById(R.id.ctg_mnt_nm)).getText().toString());

        row(mnt, 1).findViewById(R.id.ctg_mnt_del_btn).performClick();
        idle();
        assertEquals(1, mnt.ctg_mnt_listView.getCount());
        assertEquals("Office", db.readData_ctg_mst(0)[0][3]);
        // Deleting the second category leaves only Office. The task query with 2 in its third
        // argument, the id used for the link above, returns nothing afterwards.
        assertEquals(0, db.readData_task(0, 0, 2).length);
    }

    @Test
    public void controlsAndFooterHideWhileKeyboardShows() {
        Fragment_task_form f = openDay("2024/05/10");
        f.add_task_editText.requestFocus();
        idle();
        int full = f.task_main.getHeight();
        // Half the measured height stands for the keyboard being open, the full height for it
        // being closed. Both control rows are GONE while the height is halved and come back when
        // it is restored.
        measure(f.task_main, full / 2);
        assertEquals(View.GONE, f.task_con_01.getVisibility());
        assertEquals(View.GONE, f.task_con_02.getVisibility());
        measure(f.task_main, full);
        assertEquals(View.VISIBLE, f.task_con_01.getVisibility());

        // MainActivity's footer, in its note mode (0).
        a.disp_mode_flg = 0;
        // Made visible first so the check below sees the keyboard hide it. Mode 0 is the mode
        // whose footer this layout shows and hides.
        a.footer_ll.setVisibility(View.VISIBLE);
        full = a.main_ll.getHeight();
        measure(a.main_ll, full / 2);
        assertEquals(View.GONE, a.footer_ll.getVisibility());
        measure(a.main_ll, full);
        assertEquals(View.VISIBLE, a.footer_ll.getVisibility());
    }

    @Test
    public void sharedTextOpensNewTask() {
        // The shared subject becomes the title and the text becomes the memo. start() already
        // idled, so the form is open without any click.
        start(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Shopping").putExtra(Intent.EXTRA_TEXT, "milk, bread"));
        Fragment_task_form f = a.Fragment_task_form;
        assertEquals("Shopping", f.add_task_list_title.getText().toString());
        assertEquals("milk, bread", f.add_task_editText.getText().toString());
        close(f);
        String[][] rows = db.readData_task(0, 0, 0);
        assertEquals(1, rows.length);
        assertEquals("Shopping", rows[0][10]);
        assertEquals("milk, bread", rows[0][11]);
    }

    @Test
    public void voiceInputGoesIntoTheMemo() {
        // The permission is granted up front; the test then expects the record button to create a
        // recognizer whose results go into the focused memo field.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Fragment_task_form f = openDay("2024/05/10");
        f.add_task_editText.requestFocus();
        idle();
        f.rec_btn_task.performClick();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("buy milk")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        assertEquals("buy milk", f.add_task_editText.getText().toString());
    }

    @Test
    public void voiceInputRestartsAfterAPauseOnlyWhenNothingWasHeard() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openDay("2024/05/10").rec_btn_task.performClick();
        SpeechRecognizer r = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // An empty result bundle is a result with no candidates.
        shadowOf(r).triggerOnResults(new Bundle());                    // no candidates
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("buy milk")));
        shadowOf(r).triggerOnResults(results);
        // The recognizer may restart after a delay, so each step advances the clock one second
        // before checking. After ERROR_NO_MATCH a new recognizer replaces the current one; after
        // ERROR_RECOGNIZER_BUSY the latest stays the same.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        r = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        shadowOf(r).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(r, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        r = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        shadowOf(r).triggerOnError(SpeechRecognizer.ERROR_RECOGNIZER_BUSY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(r, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void emptyThemeOptionOpensTheForm() {
        int tid = saveTask("Dentist", "");
        String[] opt = new set_option().get_option(a);
        // Option slot 3 is blanked and saved with mode 0. Opening a stored task must still work
        // and show its title.
        opt[3] = "";
        new set_option().set_option(a, opt, 0);
        assertEquals("Dentist", open(tid).add_task_list_title.getText().toString());
    }

    @Test
    public void timerPickersOpenWithAnEmptyTaskColour() {
        // A row sized by task_tbl_col_nm with only a date and an empty colour set. The time picker
        // opens first, and the date picker still opens on day 10 taken from column 3.
        String[] row = new String[DatabaseHelper.task_tbl_col_nm];
        row[3] = "2024/05/10 09:30:00";
        row[8] = "";
        DialogFragment_set_task_timer t = new DialogFragment_set_task_timer();
        t.set_data(0, 0, row);
        t.show(a.getSupportFragmentManager(), "dialog");
        idle();
        t.add_task_time.performClick();
        t.add_task_date.performClick();
        assertEquals(10, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getDayOfMonth());
    }

    //--------------------------------------------------------------------------------------------
    // rules
    //--------------------------------------------------------------------------------------------
    @Test
    public void emptyNewTaskIsNotStoredAndMemoOnlyGetsDefaultTitle() {
        // An untouched new form saves nothing and still closes.
        close(openDay("2024/05/10"));
        assertEquals(0, db.readData_task(0, 0, 0).length);
        assertNull(formShown());

        // A memo with an empty title is stored under the add_task_new_title string resource.
        saveTask("", "just a note");
        String[][] rows = db.readData_task(0, 0, 0);
        assertEquals(1, rows.length);
        assertEquals(a.getString(R.string.add_task_new_title), rows[0][10]);
    }

    @Test
    public void categoryChoiceStopsAtTheLimit() {
        for (String n : new String[]{"A", "B", "C", "D"}) {
            // Four categories, A to D, one more than the three the test later reads.
            db.saveData_ctg_mst(a, 0, new String[]{"0", "0", "0", n});
        }
        Fragment_task_form f = openDay("2024/05/10");
        f.set_ctg_nm_ll.performClick();
        idle();
        DialogFragment_ctg_list list = shown(DialogFragment_ctg_list.class);
        // The fourth click is refused: the item at position 3 stays unchecked. set_ctg_ary always
        // has ctg_rt_ary_cnt rows, and the third, index 2, holds C.
        for (int i = 0; i < 4; i++) list.ctg_listView.performItemClick(null, i, i);
        assertEquals(false, list.ctg_listView.isItemChecked(3));
        click(list, R.id.ctg_set_btn);
        assertEquals("C", f.set_ctg_ary[2][3]);
        assertEquals(DatabaseHelper.ctg_rt_ary_cnt, f.set_ctg_ary.length);
    }

    @Test
    public void keyboardIsOnlyALargeShrinkAtTheSameWidth() {
        final List<Boolean> reports = new ArrayList<>();
        DetectableSoftKeyLayout l = new DetectableSoftKeyLayout(a, null);
        l.setListener(new DetectableSoftKeyLayout.OnSoftKeyShownListener() {
            public void onSoftKeyShown(boolean shown) {
                reports.add(shown);
            }
        });
        // Sizes are given in dp times the density, truncated to an int, so the test asks for the
        // same layout on any screen density.
        int dp = (int) a.getResources().getDisplayMetrics().density;
        int w = View.MeasureSpec.makeMeasureSpec(400 * dp, View.MeasureSpec.EXACTLY);
        l.measure(w, View.MeasureSpec.makeMeasureSpec(600 * dp, View.MeasureSpec.EXACTLY));
        // A 40 dp drop at the same width is not reported, and neither is a change of width. The
        // list stays empty after these three passes.
        l.measure(w, View.MeasureSpec.makeMeasureSpec(560 * dp, View.MeasureSpec.EXACTLY));   // bar hidden
        l.measure(View.MeasureSpec.makeMeasureSpec(600 * dp, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400 * dp, View.MeasureSpec.EXACTLY));       // rotated
        assertEquals(0, reports.size());
        l.measure(w, View.MeasureSpec.makeMeasureSpec(600 * dp, View.MeasureSpec.EXACTLY));
        // Halving the height at the same width reports true once. The same height again adds
        // nothing, and going back to 600 reports false, giving exactly [true, false].
        l.measure(w, View.MeasureSpec.makeMeasureSpec(300 * dp, View.MeasureSpec.EXACTLY));
        l.measure(w, View.MeasureSpec.makeMeasureSpec(300 * dp, View.MeasureSpec.EXACTLY));
        l.measure(w, View.MeasureSpec.makeMeasureSpec(600 * dp, View.MeasureSpec.EXACTLY));
        assertEquals(Arrays.asList(true, false), reports);
    }
}
