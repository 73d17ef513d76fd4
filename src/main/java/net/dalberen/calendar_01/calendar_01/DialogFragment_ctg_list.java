/*
 * Shows a multiple-choice list of all stored categories for one task and hands the ticked ones to
 * the open task form. onCreateDialog takes the caller's set_ctg_ary or reads the stored links,
 * seeds sel_ctgid from it, builds the list and registers a fragment callback. Through that
 * callback, load_list keeps the list and sel_ctgid in step with categories added, renamed or
 * deleted by the child dialogs. Nothing is written to the database here. file_nm, tid, color_flg
 * and set_ctg_ary are read only in onCreateDialog, so they must be set before the dialog is
 * created.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Category choice for a task (MainActivity.call_ctg_list). Lists all categories, ticks those of
 * set_ctg_ary, allows up to DatabaseHelper.ctg_rt_ary_cnt, and on "Set" hands the choice back to
 * the task form (Fragment_task_form.set_ctg_rt), which stores the relations when it is saved.
 * "New category" and "Edit categories" open the name edit and the maintenance dialogs; the list
 * is read again when either of them closes.
 */
public class DialogFragment_ctg_list extends DialogFragment {
    int ctg_mode_flg = 0;
    String file_nm = "";
    int tid = 0;
    int color_flg = 0;
    /** Categories of the task, ctg_mst layout ([i][0] id or null); the form's array. */
    String[][] set_ctg_ary;

    DatabaseHelper databaseHelper;
    common common = new common();
    ListView ctg_listView;
    /** Categories as listed, ctg_mst layout. */
    String[][] ctg_mst_ary = new String[0][];
    /** Ids of the ticked categories. */
    List<String> sel_ctgid = new ArrayList<>();

    // Reloads the list when the name edit or the maintenance dialog closes.
    final FragmentManager.FragmentLifecycleCallbacks reload_callbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            // Only the two child dialogs trigger a reload. The callback is registered
            // non-recursively, so it sees only fragments held directly by the parent manager.
            if (f instanceof DialogFragment_ctg_nm_edit || f instanceof DialogFragment_ctg_mnt) {
                load_list();
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialogfragment_ctg_list);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 95% of the screen width; for example, 1080 px gives 1026 px.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        databaseHelper = new DatabaseHelper(getContext());
        final MainActivity mainActivity = (MainActivity) getActivity();

        // Without the form's array the task's stored categories are ticked.
        if (set_ctg_ary == null) {
            // Used only when the caller gave no array; a tid above 0 picks the task's links,
            // otherwise those of file_nm.
            set_ctg_ary = databaseHelper.sel_file_ctg(file_nm, tid);
        }
        for (String[] row : set_ctg_ary) {
            if (row != null && row[0] != null) {
                // Null rows and null ids are the empty slots of the fixed-size array and add
                // nothing.
                sel_ctgid.add(row[0]);
            }
        }

        ctg_listView = (ListView) dialog.findViewById(R.id.ctg_listView);
        ctg_listView.setEmptyView(dialog.findViewById(R.id.ctg_list_empty));
        ctg_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes ctg_mst_ary, which load_list rebuilds together with the
                // adapter, so the two stay aligned.
                String ctgid = ctg_mst_ary[position][0];
                if (sel_ctgid.contains(ctgid)) {
                    sel_ctgid.remove(ctgid);
                } else if (sel_ctgid.size() < DatabaseHelper.ctg_rt_ary_cnt) {
                    sel_ctgid.add(ctgid);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.ctg_list_limit, DatabaseHelper.ctg_rt_ary_cnt), Toast.LENGTH_LONG).show();
                }
                // Sets the check mark from sel_ctgid, so the list shows the stored choice and
                // drops a tick the limit refused.
                ctg_listView.setItemChecked(position, sel_ctgid.contains(ctgid));
            }
        });

        ((ImageButton) dialog.findViewById(R.id.list_close_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ctg_add_btn = (Button) dialog.findViewById(R.id.ctg_add_btn);
        ctg_add_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mainActivity.call_ctg_nm_edit("");
            }
        });
        Button ctg_mnt_btn = (Button) dialog.findViewById(R.id.ctg_mnt_btn);
        ctg_mnt_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mainActivity.call_Fragment_ctg_nmt();
            }
        });
        Button ctg_set_btn = (Button) dialog.findViewById(R.id.ctg_set_btn);
        ctg_set_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The choice reaches a task form only if one is open; otherwise the dialog closes
                // without passing it on.
                if (mainActivity.Fragment_task_form != null) {
                    mainActivity.Fragment_task_form.set_ctg_rt(get_sel_ctg_ary());
                }
                dismiss();
            }
        });

        // Colours of the task (or theme) colour code.
        common.set_color(String.valueOf(color_flg));
        dialog.findViewById(R.id.ctg_list_ll).setBackgroundColor(ContextCompat.getColor(getContext(), common.app_fragment_bg));
        ((TextView) dialog.findViewById(R.id.ctg_list_title)).setTextColor(ContextCompat.getColor(getContext(), common.color_text));
        ((TextView) dialog.findViewById(R.id.ctg_list_empty)).setTextColor(ContextCompat.getColor(getContext(), common.color_text_02));
        set_button_color(ctg_add_btn, common.button_01_color);
        set_button_color(ctg_mnt_btn, common.button_01_color);
        set_button_color(ctg_set_btn, common.button_02_color);

        load_list();
        // Registered only after the list exists; load_list also returns early while ctg_listView
        // is null.
        getParentFragmentManager().registerFragmentLifecycleCallbacks(reload_callbacks, false);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here so a closed dialog no longer reloads when later child dialogs are
        // destroyed.
        getParentFragmentManager().unregisterFragmentLifecycleCallbacks(reload_callbacks);
    }

    void set_button_color(Button button, int color_id) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(20);
        gd.setColor(ContextCompat.getColor(getContext(), color_id));
        button.setBackground(gd);
        button.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
    }

    /** Reads the categories and ticks the chosen ones; ids no longer stored are dropped. */
    void load_list() {
        if (ctg_listView == null) {
            return;
        }
        ctg_mst_ary = databaseHelper.readData_ctg_mst(0);
        List<String> names = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (String[] row : ctg_mst_ary) {
            names.add(row[3]);
            ids.add(row[0]);
        }
        // Drops the ticks of categories deleted in the maintenance dialog, so get_sel_ctg_ary
        // never returns an id that is gone.
        sel_ctgid.retainAll(ids);
        ctg_listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_multiple_choice, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                // Every row view gets the palette's text colour chosen by set_color, including
                // views the adapter reuses.
                v.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
                return v;
            }
        });
        for (int i = 0; i < ctg_mst_ary.length; i++) {
            // setAdapter clears the ListView's check states, so the ticks are set again after it.
            ctg_listView.setItemChecked(i, sel_ctgid.contains(ctg_mst_ary[i][0]));
        }
    }

    /** The ticked categories in list order, packed into a ctg_rt_ary_cnt-row ctg_mst array. */
    String[][] get_sel_ctg_ary() {
        String[][] ary = new String[DatabaseHelper.ctg_rt_ary_cnt][DatabaseHelper.ctg_mst_tbl_col_nm];
        int cnt = 0;
        for (String[] row : ctg_mst_ary) {
            // Follows list order, not the order of ticking: ticking the third category and then
            // the first still returns the first in row 0.
            if (cnt < ary.length && sel_ctgid.contains(row[0])) {
                // Copied so the returned array shares no rows with ctg_mst_ary, which load_list
                // replaces.
                ary[cnt++] = row.clone();
            }
        }
        return ary;
    }
}
