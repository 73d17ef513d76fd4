/*
 * Checks the settings screen and the other MainActivity dialogs by driving them as a user would.
 * openSettings clicks through the option popup, captures the for-result start of
 * Activity_set_option and builds that screen. select sets spinners, and save clicks Save and
 * returns the result intent, which the test feeds back to MainActivity with receiveResult. When
 * the result calls for a restart, restart destroys the old activity and builds the new one from
 * the intent it started. Options saved by set_option persist between activities within a test,
 * which the start-dialog and language tests rely on.
 */
package net.dalberen.calendar_01.calendar_01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Settings, the option popup, the widget help, the start dialog and the exit confirmation. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    // ---------------------------------------------------------------- jobs
    @Test
    public void themeChangeRestartsInNewColours() {
        ActivityController<MainActivity> main = start();
        Settings s = openSettings(main.get());
        // Colour spinner position 3 is applied after the restart, as the tab_sel_on_gr colour
        // checked below.
        select(s.screen, R.id.opt_color_sp, 3);
        Intent result = save(s);
        assertEquals("0", result.getStringExtra("pre_color_flg"));

        // The restarted activity's bar, its theme attribute and a newly opened settings screen
        // must all show tab_sel_on_gr, so the theme reaches both activities.
        MainActivity restarted = restart(main, s, result);
        assertEquals(ContextCompat.getColor(ctx, R.color.tab_sel_on_gr),
                ((ColorDrawable) restarted.top_manu_tr.getBackground()).getColor());
        assertEquals(ContextCompat.getColor(ctx, R.color.tab_sel_on_gr),
                new common().get_color(restarted, R.attr.app_title_background));
        assertNull("no start dialog after the first start", shown(restarted, DialogFragment_st.class));
        Activity_set_option screen = openSettings(restarted).screen.get();
        assertEquals(ContextCompat.getColor(ctx, R.color.tab_sel_on_gr),
                new common().get_color(screen, R.attr.app_title_background));
    }

    @Test
    public void languageChangeRestartsWithShippedStrings() {
        ActivityController<MainActivity> main = start();
        // A default start shows English.
        assertEquals("Calendar", main.get().menu04_text.getText().toString());
        Settings s = openSettings(main.get());
        // Position 0 gives Japanese menu text after the restart, though the assertion still
        // expects ctg_nm_all to read "All categories" from the restarted activity.
        select(s.screen, R.id.opt_lang_sp, 0);
        Intent result = save(s);
        assertEquals("1", result.getStringExtra("pre_lang_flg"));

        MainActivity restarted = restart(main, s, result);
        assertEquals("カレンダー", restarted.menu04_text.getText().toString());
        assertEquals("All categories", restarted.getString(R.string.ctg_nm_all));
    }

    @Test
    public void cancelSavesNothing() {
        ActivityController<MainActivity> main = start();
        String[] before = new set_option().get_option(ctx);
        // Runs twice, leaving by Back once and by the cancel button once. Both must finish the
        // screen with RESULT_CANCELED, and MainActivity stays open on that result.
        for (int viaButton = 0; viaButton < 2; viaButton++) {
            Settings s = openSettings(main.get());
            select(s.screen, R.id.opt_color_sp, 4);
            select(s.screen, R.id.opt_lang_sp, 2);
            if (viaButton == 1) {
                s.screen.get().findViewById(R.id.opt_cancel_btn).performClick();
            } else {
                s.screen.get().onBackPressed();
            }
            assertTrue(s.screen.get().isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(s.screen.get()).getResultCode());
            shadowOf(main.get()).receiveResult(s.request.intent, Activity.RESULT_CANCELED, null);
            assertFalse(main.get().isFinishing());
        }
        String[] after = new set_option().get_option(ctx);
        // Indices 3 and 9 are unchanged; index 9 is the language index that the shipped-language
        // test writes.
        assertEquals(before[3], after[3]);
        assertEquals(before[9], after[9]);
    }

    @Test
    public void widgetHelpOpensAndCloses() {
        MainActivity main = start().get();
        main.menu03_ll.performClick();
        // The popup row item05_tr closes the popup and shows DialogFragment_widget_help.
        main.changeStatusPopUp.getContentView().findViewById(R.id.item05_tr).performClick();
        idle();
        assertFalse(main.changeStatusPopUp.isShowing());
        DialogFragment_widget_help help = shown(main, DialogFragment_widget_help.class);
        assertNotNull(help);
        assertTrue(help.getDialog().isShowing());
        assertNotNull(help.getDialog().findViewById(R.id.list_close_btn));

        help.getDialog().findViewById(R.id.list_close_btn).performClick();
        idle();
        assertNull(shown(main, DialogFragment_widget_help.class));
    }

    @Test
    public void backOnCalendarAsksBeforeExit() {
        MainActivity main = start().get();
        // Back on the calendar shows DialogFragment_msg in mode 2 with the finish message.
        DialogFragment_msg msg = pressBack(main);
        assertEquals(2, msg.msg_mode_flg);
        assertEquals(main.getString(R.string.msg_finish_msg), msg.msg_text_01.getText().toString());
        // msg_btn_02 dismisses the question and keeps the app open; msg_btn_01 finishes it.
        msg.msg_btn_02.performClick();
        idle();
        assertNull(shown(main, DialogFragment_msg.class));
        assertFalse(main.isFinishing());

        pressBack(main).msg_btn_01.performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstStartShowsStartDialogOnce() {
        // The first start in a test shows DialogFragment_st.
        MainActivity first = start().get();
        DialogFragment_st st = shown(first, DialogFragment_st.class);
        assertNotNull(st);
        st.getDialog().findViewById(R.id.list_close_btn).performClick();
        idle();
        assertNull(shown(first, DialogFragment_st.class));

        // A second start afterwards shows none, so the first start is kept in stored state.
        assertNull(shown(start().get(), DialogFragment_st.class));
    }

    // ---------------------------------------------------------------- rules
    /** Font size, task icon and list mode apply without a restart; calendar mode and save location need one. */
    @Test
    public void onlyStartupOptionsRestartTheApp() {
        ActivityController<MainActivity> main = start();
        main.get().call_Fragment_task();   // on the task tab, which MainActivity rebuilds after the result
        idle();
        Settings s = openSettings(main.get());
        // Font size position 3 is stored as "30" at option index 19, task icon 1 at index 25 and
        // list mode 2 at index 13.
        select(s.screen, R.id.opt_font_size_sp, 3);
        select(s.screen, R.id.opt_task_icon_sp, 1);
        select(s.screen, R.id.opt_list_mode_sp, 2);
        Intent result = save(s);
        // app_restart_flg 0 means MainActivity applies the result in place and stays open.
        assertEquals(0, result.getIntExtra("app_restart_flg", -1));
        shadowOf(main.get()).receiveResult(s.request.intent, Activity.RESULT_OK, result);
        idle();
        assertFalse(main.get().isFinishing());
        String[] opt = new set_option().get_option(ctx);
        assertEquals("30", opt[19]);
        assertEquals("1", opt[25]);
        assertEquals("2", opt[13]);

        s = openSettings(main.get());
        // Calendar mode 1 asks for a restart through app_restart_flg but leaves chg_save_dist_flg
        // at 0; the option is saved as index 15 by the time Save returns.
        select(s.screen, R.id.opt_cl_mode_sp, 1);
        result = save(s);
        assertEquals(1, result.getIntExtra("app_restart_flg", -1));
        assertEquals(0, result.getIntExtra("chg_save_dist_flg", -1));
        assertEquals("1", new set_option().get_option(ctx)[15]);

        s = openSettings(main.get());
        // A change of save location sets chg_save_dist_flg to 1, and that result finishes
        // MainActivity.
        select(s.screen, R.id.opt_save_dist_sp, 1);
        result = save(s);
        assertEquals(1, result.getIntExtra("chg_save_dist_flg", -1));
        shadowOf(main.get()).receiveResult(s.request.intent, Activity.RESULT_OK, result);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void eachShippedLanguageFindsItsStrings() {
        // Positions 0, 1 and 2 give Japanese, English and Chinese text, checked on the menu label
        // and on the settings Save button.
        String[][] expected = {{"カレンダー", "保存"}, {"Calendar", "Save"}, {"行事曆", "儲存"}};
        for (int lang = 0; lang < expected.length; lang++) {
            String[] opt = new set_option().get_option(ctx);
            // The language goes in index 9 and index 16 is set to "1" before each start; the
            // language spinner must show the stored position.
            opt[9] = String.valueOf(lang);
            opt[16] = "1";
            new set_option().set_option(ctx, opt, 0);
            // Built from a plain intent to MainActivity, not the launcher intent.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(ctx, MainActivity.class)).setup().get();
            assertEquals(expected[lang][0], main.menu04_text.getText().toString());
            Settings s = openSettings(main);
            assertEquals(expected[lang][1], ((TextView) s.screen.get().findViewById(R.id.opt_save_btn)).getText().toString());
            assertEquals(lang, ((Spinner) s.screen.get().findViewById(R.id.opt_lang_sp)).getSelectedItemPosition());
        }
    }

    /** The help dialog closes, and menu04 opens what its buttons name. */
    @Test
    public void helpAndMenu04DoWhatTheirButtonsSay() {
        MainActivity main = start().get();
        // call_menu_help shows DialogFragment_help, and its close button removes it.
        main.call_menu_help();
        idle();
        DialogFragment_help help = shown(main, DialogFragment_help.class);
        help.getDialog().findViewById(R.id.list_close_btn).performClick();
        idle();
        assertNull(shown(main, DialogFragment_help.class));

        new DialogFragment_menu04().show(main.getSupportFragmentManager(), "dialog");
        idle();
        // From the calendar, menu_04_01 closes menu04 and opens DialogFragment_ctg_mnt.
        shown(main, DialogFragment_menu04.class).getDialog().findViewById(R.id.menu_04_01).performClick();
        idle();
        assertNull(shown(main, DialogFragment_menu04.class));
        assertNotNull(shown(main, DialogFragment_ctg_mnt.class));

        // From the task tab, menu_05_01 brings the calendar back into realtabcontent.
        main.call_Fragment_task();
        new DialogFragment_menu04().show(main.getSupportFragmentManager(), "dialog");
        idle();
        shown(main, DialogFragment_menu04.class).getDialog().findViewById(R.id.menu_05_01).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof Fragment_cl);
    }

    // ---------------------------------------------------------------- helpers
    static class Settings {
        /**
         * The for-result start as MainActivity made it; receiveResult must be given this intent
         * back.
         */
        IntentForResult request;
        /**
         * The settings screen built from that intent and set up through to resumed.
         */
        ActivityController<Activity_set_option> screen;
    }

    private static ActivityController<MainActivity> start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return c;
    }

    /** Option popup (menu03_ll) → settings row (item01_tr) → the started settings screen. */
    private static Settings openSettings(MainActivity main) {
        // Clicking the popup row starts the screen for a result; the intent and request code are
        // checked before the screen is built from the same intent.
        main.menu03_ll.performClick();
        main.changeStatusPopUp.getContentView().findViewById(R.id.item01_tr).performClick();
        Settings s = new Settings();
        s.request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Activity_set_option.class.getName(), s.request.intent.getComponent().getClassName());
        assertEquals(main.RC_Activity_set_option, s.request.requestCode);
        s.screen = Robolectric.buildActivity(Activity_set_option.class, s.request.intent).setup();
        return s;
    }

    private static void select(ActivityController<Activity_set_option> screen, int id, int pos) {
        ((Spinner) screen.get().findViewById(id)).setSelection(pos);
    }

    private static Intent save(Settings s) {
        // Save must finish the screen with RESULT_OK, and the returned intent carries the flags
        // MainActivity acts on.
        s.screen.get().findViewById(R.id.opt_save_btn).performClick();
        assertTrue(s.screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s.screen.get()).getResultCode());
        return shadowOf(s.screen.get()).getResultIntent();
    }

    /** Hands the result to MainActivity, which must close and start itself again. */
    private static MainActivity restart(ActivityController<MainActivity> main, Settings s, Intent result) {
        // MainActivity must finish on the result and start itself again with restart_flg 1. The
        // old controller is destroyed before the new activity is built from that exact intent.
        shadowOf(main.get()).receiveResult(s.request.intent, Activity.RESULT_OK, result);
        assertTrue(main.get().isFinishing());
        main.destroy();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("restart_flg", 0));
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return restarted;
    }

    private static DialogFragment_msg pressBack(MainActivity main) {
        // Sent through dispatchKeyEvent so the key takes the activity's full dispatch path.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        DialogFragment_msg msg = shown(main, DialogFragment_msg.class);
        assertTrue(msg.getDialog().isShowing());
        return msg;
    }

    private static <T extends DialogFragment> T shown(MainActivity main, Class<T> type) {
        // Matches the class exactly, so subclasses are not returned; null when absent, which the
        // tests use to check that a dialog has closed.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) return type.cast(f);
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
