/*
 * Lists the stored categories in a dialog sized to the screen width. Each row has an edit button
 * that asks MainActivity to open the name editor with that row's name, and a delete button that
 * removes the category by its numeric id. The add button opens the same editor with an empty name.
 * The editor is a separate fragment, so a lifecycle callback on the parent fragment manager
 * reloads the list when it goes away. That callback is registered in onCreateDialog and removed in
 * onDestroy.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

/**
 * Category maintenance (MainActivity.call_Fragment_ctg_nmt): the categories listed, each renamed
 * through DialogFragment_ctg_nm_edit or deleted with its task relations. The list is read again
 * after a delete and when the name edit closes.
 */
public class DialogFragment_ctg_mnt extends DialogFragment {
    /**
     * Set in onCreateDialog before the list view is looked up, so load_list, which returns while
     * ctg_mnt_listView is null, never reaches it unset.
     */
    DatabaseHelper databaseHelper;
    /**
     * Holds the colour resource ids that set_color picks. Row views read color_text from it, so
     * set_color must run before the first load_list.
     */
    common common = new common();
    set_option set_option = new set_option();
    ListView ctg_mnt_listView;
    /** Categories as listed, ctg_mst layout. */
    String[][] ctg_mst_ary = new String[0][];

    /**
     * Sees every fragment of the parent manager, not only this dialog's own. Only the destruction
     * of a DialogFragment_ctg_nm_edit reloads the list, so a name added or changed there shows as
     * soon as the editor closes.
     */
    final FragmentManager.FragmentLifecycleCallbacks reload_callbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            if (f instanceof DialogFragment_ctg_nm_edit) {
                load_list();
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialogfragment_ctg_mnt);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 95% of the screen width, truncated by the int cast; a 1080 px wide screen gives 1026.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        dialog.getWindow().setAttributes(lp);
        // A transparent window background lets only the layout's own background show around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        databaseHelper = new DatabaseHelper(getContext());
        final MainActivity mainActivity = (MainActivity) getActivity();

        ((ImageButton) dialog.findViewById(R.id.list_close_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.ctg_add_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses the same editor as the row edit button, but passes an empty name instead of
                // a row's name.
                mainActivity.call_ctg_nm_edit("");
            }
        });

        // Colours of the app theme (option 3).
        common.set_color(set_option.get_option(getContext())[3]);
        dialog.findViewById(R.id.ctg_mnt_ll).setBackgroundColor(ContextCompat.getColor(getContext(), common.app_fragment_bg));
        ((TextView) dialog.findViewById(R.id.ctg_mnt_title)).setTextColor(ContextCompat.getColor(getContext(), common.color_text));

        ctg_mnt_listView = (ListView) dialog.findViewById(R.id.ctg_mnt_listView);
        // With no categories, the empty view is shown in place of the list.
        ctg_mnt_listView.setEmptyView(dialog.findViewById(R.id.ctg_mnt_empty));
        load_list();
        // Registered with recursive false, so fragments nested below the parent manager's own are
        // not reported.
        getParentFragmentManager().registerFragmentLifecycleCallbacks(reload_callbacks, false);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateDialog. Without it, the manager would keep
        // calling into this fragment after it is gone.
        getParentFragmentManager().unregisterFragmentLifecycleCallbacks(reload_callbacks);
    }

    /**
     * Reads all categories with readData_ctg_mst(0) and puts a new adapter on the list each time.
     * Each row shows column 3 as the name. Its buttons capture that row's array, so they act on
     * the category the row was bound with.
     */
    void load_list() {
        if (ctg_mnt_listView == null) {
            return;
        }
        ctg_mst_ary = databaseHelper.readData_ctg_mst(0);
        ctg_mnt_listView.setAdapter(new ArrayAdapter<String[]>(getContext(), R.layout.dialogfragment_ctg_mnt_item, ctg_mst_ary) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row view when one is offered. Both listeners are set again on
                // every bind, so a recycled row never keeps the previous row's buttons.
                View v = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.dialogfragment_ctg_mnt_item, parent, false);
                final String[] row = getItem(position);
                TextView ctg_mnt_nm = (TextView) v.findViewById(R.id.ctg_mnt_nm);
                ctg_mnt_nm.setText(row[3]);
                ctg_mnt_nm.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
                v.findViewById(R.id.ctg_mnt_edit_btn).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).call_ctg_nm_edit(row[3]);
                    }
                });
                v.findViewById(R.id.ctg_mnt_del_btn).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Column 0 is parsed as the category id; a value that is not a number
                        // throws NumberFormatException here.
                        databaseHelper.del_ctg_mst(Integer.parseInt(row[0]));
                        Toast.makeText(getActivity(), getString(R.string.ctg_mnt_deleted), Toast.LENGTH_LONG).show();
                        // Reloads directly, because no fragment is destroyed here and
                        // reload_callbacks would not fire.
                        load_list();
                    }
                });
                return v;
            }
        });
    }
}
