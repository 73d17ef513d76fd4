/*
 * Lists tasks from the database, either as the task tab or as a panel over another screen. The
 * configuration fields are set by the caller before the view is created. onCreateView sets up the
 * title, mode button, category filter, add and close buttons according to dialog_mode_flg.
 * onViewCreated then calls set_list, which reads, filters and orders the rows and puts a new
 * adapter on the list. Fragment_cl also calls set_list while the panel is open. Tapping a row
 * passes that row's whole array to call_task_form.
 */
package net.dalberen.calendar_01.calendar_01;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Task list. dialog_mode_flg 0: the task tab, in list mode list_mode_flg (0 all by start date,
 * 1 from today on, 2 newest first, 3 yesterday to tomorrow), filtered by list_ctgid.
 * dialog_mode_flg 1: the panel over the current screen, with the tasks of cl_date
 * (disp_mode_flg 1) or all tasks (disp_mode_flg 2); Fragment_task_list_open_flg is 1 while it
 * shows, so Back closes it.
 */
public class Fragment_task_list extends Fragment {
    int Fragment_task_list_open_flg = 0;
    int ad_disp_flg = 0;
    String cl_date = "";
    int destroy_flg = 0;
    LinearLayout dialog_ad_ll_02;
    int dialog_mode_flg = 0;
    int disp_mode_flg = 0;
    int list_ctgid = 0;
    int list_mode_flg = 0;
    String pre_aldate = "";

    ListView task_listView;
    MainActivity MainActivity;
    common common = new common();
    set_option set_option = new set_option();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity = (MainActivity) requireActivity();
        View view = inflater.inflate(R.layout.fragment_task_list, container, false);

        task_listView = view.findViewById(R.id.task_listView);
        task_listView.setEmptyView(view.findViewById(R.id.task_list_empty));
        dialog_ad_ll_02 = view.findViewById(R.id.dialog_ad_ll_02);
        TextView task_list_title = view.findViewById(R.id.task_list_title);
        TextView task_list_mode_btn = view.findViewById(R.id.task_list_mode_btn);
        View set_ctg_nm_task_ll = view.findViewById(R.id.set_ctg_nm_task_ll);
        View list_close_btn = view.findViewById(R.id.list_close_btn);

        if (dialog_mode_flg == 1) {
            // Panel: the day (or "tasks"), add and close.
            if (disp_mode_flg == 1 && cl_date != null) {
                // The title is cl_date followed by the weekday text common.get_week_st gives for
                // it.
                task_list_title.setText(cl_date + " " + common.get_week_st(MainActivity, cl_date));
            } else {
                task_list_title.setText(R.string.lbl_tasks);
            }
            task_list_mode_btn.setVisibility(View.GONE);
            // INVISIBLE keeps the filter's space in the layout, unlike the GONE used for the mode
            // button.
            set_ctg_nm_task_ll.setVisibility(View.INVISIBLE);
        } else {
            // Tab: the list mode button and the category filter.
            list_close_btn.setVisibility(View.GONE);
            task_list_title.setText(R.string.lbl_tasks);
            String[] mode_nm = getResources().getStringArray(R.array.task_list_mode);
            // An out-of-range list_mode_flg shows name 0 on the button; with four names, a value
            // of 5 shows the first.
            task_list_mode_btn.setText(mode_nm[list_mode_flg >= 0 && list_mode_flg < mode_nm.length ? list_mode_flg : 0]);
            task_list_mode_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MainActivity.chg_Fragment_task_list_mode();
                }
            });
            Spinner set_ctg_nm_task = view.findViewById(R.id.set_ctg_nm_task);
            ImageView sel_task_ctg_icon = view.findViewById(R.id.sel_task_ctg_icon);
            final int[] ctgid_ary = Fragment_cl.set_ctg_spinner(MainActivity, set_ctg_nm_task, sel_task_ctg_icon, list_ctgid);
            set_ctg_nm_task.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    // As in Fragment_cl, the first callback reports the current category and is
                    // ignored. A real change is stored on the activity, and the tab is rebuilt
                    // through call_Fragment_task.
                    if (ctgid_ary[position] != list_ctgid) {
                        MainActivity.list_ctgid = ctgid_ary[position];
                        MainActivity.call_Fragment_task();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        view.findViewById(R.id.task_list_add_icon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the panel of a day passes its date to the form; the tab and the all-tasks
                // panel pass an empty date.
                MainActivity.call_task_form(0, dialog_mode_flg == 1 && disp_mode_flg == 1 ? cl_date : "", null, 0);
            }
        });
        list_close_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.call_task_list_close();
            }
        });
        task_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter's items are the raw row arrays, so the form receives the full row.
                MainActivity.call_task_form(0, "", (String[]) parent.getItemAtPosition(position), 0);
            }
        });

        ad_disp_flg = dl_file.get_ad_disp_flg(MainActivity);
        // Same rule as Fragment_cl: the ad row shows only when both flags are 1.
        dialog_ad_ll_02.setVisibility(MainActivity.net_access_flg == 1 && ad_disp_flg == 1 ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called here rather than in onCreateView, because set_list returns while getView() is
        // null, and getView() becomes non-null only after onCreateView returns.
        set_list();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the panel sets the flag; the task tab leaves it at 0, so Fragment_cl never
        // refreshes the tab.
        if (dialog_mode_flg == 1) {
            Fragment_task_list_open_flg = 1;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on every pause, so the flag is 1 only while the panel is resumed.
        Fragment_task_list_open_flg = 0;
    }

    /** (Re)reads the tasks and shows them; does nothing while no view is shown. */
    void set_list() {
        // Returns while there is no list or no view, so calls from Fragment_cl before creation or
        // after the view is gone do nothing.
        if (task_listView == null || getView() == null) {
            return;
        }
        DatabaseHelper DatabaseHelper = new DatabaseHelper(MainActivity);
        // The panel always uses mode 0, whatever list_mode_flg holds.
        int mode = dialog_mode_flg == 0 ? list_mode_flg : 0;
        // Mode 3 is the database's yesterday-to-tomorrow selection.
        String[][] rows = DatabaseHelper.readData_task(mode == 3 ? 3 : 0, 0, list_ctgid);
        // The panel of a day keeps the tasks of that day; mode 1 keeps today and later.
        int day_flg = dialog_mode_flg == 1 && disp_mode_flg == 1 ? 1 : (mode == 1 ? 2 : 0);
        // For day_flg 1 this is the day part of cl_date, or "" when cl_date is null; otherwise it
        // is today's date from common.
        String day = day_flg == 1 ? (cl_date == null ? "" : cl_date.split(" ", -1)[0]) : common.get_cl_date(0);
        List<String[]> list = new ArrayList<String[]>();
        for (String[] row : rows) {
            // A null start becomes "". That never equals a day and sorts before any date, so such
            // rows are dropped for day_flg 1 and 2 and kept for 0.
            String start_day = row[3] == null ? "" : row[3].split(" ", -1)[0];
            // The text comparison follows date order because both sides are zero-padded
            // yyyy/MM/dd, so a result of 0 or more means today or later.
            if (day_flg == 0 || (day_flg == 1 && start_day.equals(day))
                    || (day_flg == 2 && start_day.compareTo(day) >= 0)) {
                list.add(row);
            }
        }
        // Mode 2 reverses the order in which the rows were read.
        if (mode == 2) {
            Collections.reverse(list);
        }

        // The theme value is read once per set_list, not once per row.
        final String theme_color = set_option.get_option(MainActivity)[3];
        task_listView.setAdapter(new ArrayAdapter<String[]>(MainActivity, R.layout.fragment_task_list_item, list) {
            @Override
            public View getView(int position, View v, ViewGroup parent) {
                // A recycled row is reused; every field is set again below, so nothing from its
                // previous task remains.
                if (v == null) {
                    v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_task_list_item, parent, false);
                }
                String[] row = getItem(position);
                TextView title = v.findViewById(R.id.task_list_item_title);
                TextView date = v.findViewById(R.id.task_list_item_date);
                TextView text = v.findViewById(R.id.task_list_item_text);
                title.setText(row[10]);
                date.setText(row[3]);
                text.setText(row[11]);
                // An empty or null note hides its line instead of leaving a blank one.
                text.setVisibility(row[11] == null || row[11].equals("") ? View.GONE : View.VISIBLE);
                // The task colour, or the app colour when the task has none.
                common.set_color(theme_color);
                common.set_color(row[8]);
                int text_color = ContextCompat.getColor(getContext(), common.color_text);
                title.setTextColor(text_color);
                date.setTextColor(text_color);
                text.setTextColor(text_color);
                title.setBackgroundColor(ContextCompat.getColor(getContext(), common.tab_sel_off));
                date.setBackgroundColor(ContextCompat.getColor(getContext(), common.color_edittext_bg));
                text.setBackgroundColor(ContextCompat.getColor(getContext(), common.color_edittext_bg));
                return v;
            }
        });
    }
}
