/*
 * Draws the year on demand. set_year fills the activity's three year headings and rebuilds twelve
 * small month grids in cl_year_ll, reading the tasks, the holiday CSV and today's date afresh each
 * time. The only state is yyyy: it starts at the current year, and the side headings move it by
 * one, each change redrawing everything. The headings are MainActivity's views, so the listeners
 * set on them check getView() before acting. A tap on a month passes its first day to
 * call_Fragment_cl.
 */
package net.dalberen.calendar_01.calendar_01;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Year view: the twelve months of yyyy, three to a row. The activity's year headings show the
 * year before, this year (underlined) and the year after, each with its Japanese era year; a tap
 * on a side heading moves one year, a tap on a month opens it in the calendar. Days with tasks
 * get the app colour, today the "now" colour; Sundays and holidays red, Saturdays blue.
 */
public class Fragment_cl_year extends Fragment {
    /**
     * The middle year; the headings show yyyy - 1, yyyy and yyyy + 1.
     */
    int yyyy = Calendar.getInstance().get(Calendar.YEAR);

    LinearLayout cl_year_ll;
    MainActivity MainActivity;
    common common = new common();
    set_option set_option = new set_option();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity = (MainActivity) requireActivity();
        View view = inflater.inflate(R.layout.fragment_cl_year, container, false);
        cl_year_ll = view.findViewById(R.id.cl_year_ll);
        // setOnClickListener replaces any listener an earlier year view put on these shared
        // headings.
        set_year_ClickListener(MainActivity.title_yyyy_01_ll, -1);
        set_year_ClickListener(MainActivity.title_yyyy_03_ll, 1);
        set_year();
        return view;
    }

    public void set_year_ClickListener(LinearLayout v, final int add_year) {
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The headings belong to the activity: only the shown year view reacts.
                if (getView() != null) {
                    yyyy += add_year;
                    set_year();
                }
            }
        });
    }

    /** Fills the headings and the twelve months of yyyy. */
    void set_year() {
        // The ja_JP_JP locale makes SimpleDateFormat use the Japanese imperial calendar, so GGGG
        // gives the era name and y the year within that era.
        SimpleDateFormat sdf_gggy = new SimpleDateFormat("GGGGy", new Locale("ja", "JP", "JP"));
        TextView[] title_yyyy = {MainActivity.title_yyyy_01, MainActivity.title_yyyy_02, MainActivity.title_yyyy_03};
        TextView[] title_gggy = {MainActivity.title_gggy_01, MainActivity.title_gggy_02, MainActivity.title_gggy_03};
        LinearLayout[] title_line = {MainActivity.title_yyyy_01_line, MainActivity.title_yyyy_02_line, MainActivity.title_yyyy_03_line};
        String[] option_ary = set_option.get_option(MainActivity);
        common.set_color(option_ary[3]);
        int sel_color = ContextCompat.getColor(MainActivity, common.tab_sel_on);
        for (int i = 0; i < 3; i++) {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            // After clear() the time fields are zero. 1 July is used as the sample day, so in a
            // year whose era changes, the heading shows the era in force on that day.
            cal.set(yyyy + i - 1, Calendar.JULY, 1);
            title_yyyy[i].setText(String.valueOf(yyyy + i - 1));
            title_gggy[i].setText(sdf_gggy.format(cal.getTime()));
            // Only the middle heading gets the coloured line; the side lines are transparent.
            title_line[i].setBackgroundColor(i == 1 ? common.get_color(MainActivity, R.attr.app_icon_color) : Color.TRANSPARENT);
        }

        Set<String> task_days = new HashSet<String>();
        DatabaseHelper DatabaseHelper = new DatabaseHelper(MainActivity);
        for (String[] row : DatabaseHelper.readData_task(0, 0, 0)) {
            if (row[3] != null) {
                // Keeps only the text before the first space of column 3, so a "yyyy/MM/dd HH:mm"
                // value becomes "yyyy/MM/dd" and can match the sdf text below.
                task_days.add(row[3].split(" ", -1)[0]);
            }
        }
        Set<String> holidays = new HashSet<String>();
        String[][] holiday_ary = dl_file.read_csv(MainActivity, "holiday.csv");
        // A null result leaves the holiday set empty. Column 0 of each row is matched against the
        // yyyy/MM/dd day text.
        if (holiday_ary != null) {
            for (String[] row : holiday_ary) {
                holidays.add(row[0]);
            }
        }
        String now_date = common.get_cl_date(0);
        // A theme option value of "5" takes cl_cell_now_blk; any other value takes cl_cell_now.
        int now_color = ContextCompat.getColor(MainActivity, option_ary[3].equals("5") ? R.color.cl_cell_now_blk : R.color.cl_cell_now);
        // Locale.US keeps the digits ASCII, so the formatted days match the stored strings
        // whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

        // Cleared first, so a year change replaces the months instead of appending below them.
        cl_year_ll.removeAllViews();
        LinearLayout row_ll = null;
        for (int mm = 0; mm < 12; mm++) {
            // A new row starts at mm 0, 3, 6 and 9, giving four rows of three months.
            if (mm % 3 == 0) {
                row_ll = new LinearLayout(MainActivity);
                cl_year_ll.addView(row_ll);
            }
            LinearLayout month_ll = new LinearLayout(MainActivity);
            month_ll.setOrientation(LinearLayout.VERTICAL);
            month_ll.setPadding(4, 4, 4, 4);
            // Width 0 with weight 1 gives the three months in a row equal widths.
            row_ll.addView(month_ll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            TextView month_tv = new TextView(MainActivity);
            month_tv.setText(String.valueOf(mm + 1));
            month_tv.setTypeface(Typeface.DEFAULT_BOLD);
            month_ll.addView(month_tv);

            GridLayout days_gl = new GridLayout(MainActivity);
            days_gl.setColumnCount(7);
            month_ll.addView(days_gl);

            cl_DateManager dm = new cl_DateManager();
            dm.mCalendar.clear();
            dm.mCalendar.set(yyyy, mm, 1);
            List<Date> days = dm.getDays();
            for (Date date : days) {
                TextView day_tv = new TextView(MainActivity);
                day_tv.setTextSize(9);
                day_tv.setGravity(Gravity.CENTER);
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
                        GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
                // Width 0 with column weight 1 makes the seven day columns share the month's width
                // equally.
                lp.width = 0;
                days_gl.addView(day_tv, lp);
                // Days from the neighbouring months still get an empty cell, so the first day
                // falls in its weekday column.
                if (!dm.isCurrentMonth(date)) {
                    continue;
                }
                String f_date = sdf.format(date);
                // substring(8) is the day of month with its leading zero removed, so "05" shows as
                // "5".
                day_tv.setText(f_date.substring(8).replaceFirst("^0", ""));
                int dow = dm.getDayOfWeek(date);
                if (dow == Calendar.SUNDAY || holidays.contains(f_date)) {
                    day_tv.setTextColor(Color.RED);
                } else if (dow == Calendar.SATURDAY) {
                    day_tv.setTextColor(Color.BLUE);
                }
                // Today's background wins over the task colour when both apply.
                if (f_date.equals(now_date)) {
                    day_tv.setBackgroundColor(now_color);
                } else if (task_days.contains(f_date)) {
                    day_tv.setBackgroundColor(sel_color);
                }
            }

            // Built fresh for each month, so each listener keeps its own date; mm 0 gives
            // "yyyy/01/01" for the current yyyy.
            final String month_date = String.format(Locale.US, "%04d/%02d/01", yyyy, mm + 1);
            month_ll.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MainActivity.call_Fragment_cl(0, 0, month_date);
                }
            });
        }
    }
}
