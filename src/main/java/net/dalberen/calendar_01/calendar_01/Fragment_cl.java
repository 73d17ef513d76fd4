/*
 * Builds the month screen: weekday heads, and a cl_Adapter given today's date, the holiday CSV and
 * the tasks read for list_ctgid. The adapter is then stepped from the current month to cl_date's
 * month, and the buttons around the grid are wired. mode_flg, cl_date and list_ctgid are read in
 * onCreateView, so the caller sets them before the view is created. The month buttons move the
 * adapter and keep cl_date in step, so a rebuild after a category change reopens the shown month.
 * set_ctg_spinner is also used by Fragment_task_list.
 */
package net.dalberen.calendar_01.calendar_01;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month calendar: a 7-column grid of cl_Adapter cells with the month title, month buttons, the
 * category filter, the grid/list switch and the add button. It opens on the month of cl_date
 * (null or "" = this month). A tap on a day is handled by cl_Adapter.
 */
public class Fragment_cl extends Fragment {
    /**
     * Passed back to call_Fragment_cl when the category changes, so the rebuilt screen keeps this
     * mode.
     */
    int mode_flg = 0;
    int call_task_list_flg = 0;
    /**
     * Month to open in yyyy/MM/dd form; the month buttons overwrite it with the adapter's page
     * date.
     */
    String cl_date = "";
    /**
     * Category to show; 0 means all categories and matches item 0 of the filter.
     */
    int list_ctgid = 0;
    /**
     * Read in onCreateView; the ad row shows only when this is 1 and MainActivity.net_access_flg
     * is also 1.
     */
    int ad_disp_flg = 0;
    LinearLayout dialog_ad_ll_02;

    GridView cl_grid;
    TextView cl_title;
    cl_Adapter cl_Adapter;
    common common_2 = new common();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final MainActivity MainActivity = (MainActivity) requireActivity();
        View view = inflater.inflate(R.layout.fragment_cl, container, false);

        cl_grid = view.findViewById(R.id.cl_grid);
        cl_title = view.findViewById(R.id.cl_title);
        dialog_ad_ll_02 = view.findViewById(R.id.dialog_ad_ll_02);

        // Weekday heads, Sunday first as in the grid; Sunday red and Saturday blue as the dates.
        LinearLayout cl_week_ll = view.findViewById(R.id.cl_week_ll);
        String[] week_st = getResources().getStringArray(R.array.week_st);
        for (int i = 0; i < week_st.length; i++) {
            TextView tv = new TextView(MainActivity);
            tv.setText(week_st[i]);
            tv.setGravity(Gravity.CENTER);
            if (i == 0) {
                tv.setTextColor(Color.RED);
            } else if (i == 6) {
                tv.setTextColor(Color.BLUE);
            }
            // Width 0 with weight 1 makes the seven heads share the row equally, like the seven
            // grid columns.
            cl_week_ll.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        // The adapter casts its context to MainActivity on a cell tap, so it gets the activity.
        DatabaseHelper DatabaseHelper = new DatabaseHelper(MainActivity);
        cl_Adapter = new cl_Adapter(MainActivity);
        cl_Adapter.now_date = common_2.get_cl_date(0);
        cl_Adapter.holiday_ary = dl_file.read_csv(MainActivity, "holiday.csv");
        cl_Adapter.sel_task_data_ary = DatabaseHelper.readData_task(0, 0, list_ctgid);
        // The adapter starts on this month; it is moved to cl_date's month one month at a time.
        int diff = get_month_diff(cl_date);
        // The difference is stepped one month per call. A diff of 2 calls nextMonth twice, -3
        // calls prevMonth three times, and 0 leaves the current month.
        for (; diff > 0; diff--) {
            cl_Adapter.nextMonth();
        }
        for (; diff < 0; diff++) {
            cl_Adapter.prevMonth();
        }
        cl_grid.setAdapter(cl_Adapter);
        // Set after the stepping, so the title names the month actually shown.
        cl_title.setText(cl_Adapter.getTitle());

        view.findViewById(R.id.cl_pre_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chg_month_pre();
            }
        });
        view.findViewById(R.id.cl_next_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chg_month_next();
            }
        });
        view.findViewById(R.id.task_cl_add_icon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.call_task_form(0, "", null, 0);
            }
        });
        // Grid/list switch, as in Fragment_cl_list.
        view.findViewById(R.id.task_cl_list_icon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles between 0 and 1: 0 becomes 1, and 1 becomes 2, which wraps to 0. The
                // rebuilt screen gets an empty date, so it opens on the current month.
                MainActivity.cl_list_mode_flg = MainActivity.cl_list_mode_flg + 1;
                if (MainActivity.cl_list_mode_flg > 1) {
                    MainActivity.cl_list_mode_flg = 0;
                }
                MainActivity.call_Fragment_cl(MainActivity.cl_list_mode_flg, 0, "");
            }
        });

        final Spinner set_ctg_nm_cl = view.findViewById(R.id.set_ctg_nm_cl);
        final ImageView sel_cl_ctg_icon = view.findViewById(R.id.sel_cl_ctg_icon);
        // Position i of the spinner maps to ctgid_ary[i], so the listener below turns a position
        // into a category id.
        final int[] ctgid_ary = set_ctg_spinner(MainActivity, set_ctg_nm_cl, sel_cl_ctg_icon, list_ctgid);
        set_ctg_nm_cl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The first callback reports the current category and changes nothing.
                if (ctgid_ary[position] != list_ctgid) {
                    // The choice is stored on the activity, and the calendar is rebuilt with the
                    // current cl_date, so the shown month stays.
                    MainActivity.list_ctgid = ctgid_ary[position];
                    MainActivity.call_Fragment_cl(mode_flg, 0, cl_date);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ad_disp_flg = dl_file.get_ad_disp_flg(MainActivity);
        // The ad row needs both flags at 1; any other combination removes it from the layout.
        dialog_ad_ll_02.setVisibility(MainActivity.net_access_flg == 1 && ad_disp_flg == 1 ? View.VISIBLE : View.GONE);

        // A rebuilt calendar (e.g. after the task form closed) also refreshes an open task panel.
        Fragment_task_list panel = MainActivity.Fragment_task_list;
        // Fragment_task_list_open_flg is 1 only between the panel's onResume and onPause, so a
        // closed panel or the task tab is not refreshed from here.
        if (panel != null && panel.Fragment_task_list_open_flg == 1) {
            panel.set_list();
        }
        return view;
    }

    /** Next month; does nothing while no grid is shown. */
    public void chg_month_next() {
        // Public and guarded, so a call made while there is no adapter or no view returns without
        // touching the grid.
        if (cl_Adapter == null || getView() == null) {
            return;
        }
        cl_Adapter.nextMonth();
        // Keeps cl_date on the shown month, so a later rebuild, such as after a category change,
        // reopens this month.
        cl_date = cl_Adapter.get_cl_pg_date();
        cl_title.setText(cl_Adapter.getTitle());
    }

    /** Previous month; does nothing while no grid is shown. */
    public void chg_month_pre() {
        if (cl_Adapter == null || getView() == null) {
            return;
        }
        cl_Adapter.prevMonth();
        cl_date = cl_Adapter.get_cl_pg_date();
        cl_title.setText(cl_Adapter.getTitle());
    }

    /** Months from this month to the month of cl_date ("yyyy/MM/dd[ time]"; null, "" or not a date: 0). */
    static int get_month_diff(String cl_date) {
        // Days are ignored, and Calendar.MONTH counts from 0. With now in November (10) and
        // cl_date in February (1) of the next year, the result is 1*12 + 1 - 10 = 3.
        Calendar to = common.to_calendar(cl_date);
        if (to == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        return (to.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12
                + to.get(Calendar.MONTH) - now.get(Calendar.MONTH);
    }

    /**
     * Fills a category filter: item 0 "all categories", then the category names. Selects
     * list_ctgid and shows the filter icon while a category is chosen. Returns the category id
     * of each item (0 for "all").
     */
    static int[] set_ctg_spinner(Context context, Spinner spinner, ImageView icon, int list_ctgid) {
        // Rows with an empty name or a non-numeric id are skipped from both lists together, so
        // spinner positions and the returned ids stay aligned.
        DatabaseHelper DatabaseHelper = new DatabaseHelper(context);
        String[][] ctg_nm_ary = DatabaseHelper.readData_ctg_mst(0);
        List<String> spinnerArray = new ArrayList<String>();
        List<Integer> ids = new ArrayList<Integer>();
        spinnerArray.add(context.getString(R.string.ctg_nm_all));
        ids.add(0);
        int sel = 0;
        for (int i = 0; i < ctg_nm_ary.length; i++) {
            String ctg_nm = ctg_nm_ary[i][3];
            if (ctg_nm != null && !ctg_nm.equals("") && common.isNumber(ctg_nm_ary[i][0])) {
                int ctgid = Integer.parseInt(ctg_nm_ary[i][0]);
                // ids.size() taken before the add is the position this name will get; if
                // list_ctgid is the third valid category, sel becomes 3.
                if (ctgid == list_ctgid) {
                    sel = ids.size();
                }
                spinnerArray.add(ctg_nm);
                ids.add(ctgid);
            }
        }
        spinner.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item_02, spinnerArray));
        // If list_ctgid matches no category, sel stays 0 and "all" is selected. The callers' first
        // selection callback then sees id 0 differ from list_ctgid and rebuilds with 0.
        spinner.setSelection(sel);
        if (sel > 0) {
            // The icon is only made visible here; with sel 0 it keeps the visibility the layout
            // gives it.
            icon.setVisibility(View.VISIBLE);
            icon.setBackgroundResource(R.drawable.sel_ctg_icon_anima);
            ((AnimationDrawable) icon.getBackground()).start();
        }
        // Copies the boxed ids into an int array, one per spinner item and in the same order.
        int[] rt = new int[ids.size()];
        for (int i = 0; i < rt.length; i++) {
            rt[i] = ids.get(i);
        }
        return rt;
    }
}
