package net.dalberen.calendar_01.calendar_01;

import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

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
}
