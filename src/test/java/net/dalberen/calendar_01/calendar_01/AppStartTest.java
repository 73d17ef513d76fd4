/*
 * Starts MainActivity with a launcher intent through Robolectric and checks that the first tab
 * shows Fragment_cl with a month grid; findGrid walks the fragment's view tree depth first and
 * returns the first GridView it meets, or null.
 */
package net.dalberen.calendar_01.calendar_01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherStartShowsMonthCalendar() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the tasks posted during start-up before the view tree is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        assertTrue(shown instanceof Fragment_cl);
        GridView grid = findGrid(shown.requireView());
        assertEquals(7, grid.getNumColumns());
        // A month needs at least 4 rows of 7 days, so 28 cells is the smallest grid, as for
        // February 2015.
        assertTrue(grid.getAdapter().getCount() >= 28);
    }

    static GridView findGrid(android.view.View v) {
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                GridView found = findGrid(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
