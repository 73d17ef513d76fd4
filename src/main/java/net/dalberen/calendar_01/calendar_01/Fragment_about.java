/*
 * Inflates the about layout and wires its three buttons straight to MainActivity: help, the start
 * dialog and sharing. It keeps no state of its own, and each tap just delegates to the activity.
 * The activity is fetched with requireActivity and cast, so the host must be a MainActivity or the
 * cast throws.
 */
package net.dalberen.calendar_01.calendar_01;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * About view: the app name, with help, the getting-started dialog and sharing the
 * app.
 */
public class Fragment_about extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local variable has the same name as the class; the three listeners call methods on
        // this instance.
        final MainActivity MainActivity = (MainActivity) requireActivity();
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        view.findViewById(R.id.about_help_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.call_menu_help();
            }
        });
        view.findViewById(R.id.about_st_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.call_menu_st();
            }
        });
        view.findViewById(R.id.about_share_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.set_app_share_ClickListener();
            }
        });
        return view;
    }
}
