package net.dalberen.calendar_01.calendar_01;

import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class Fragment_cl extends Fragment {
    int mode_flg = 0;
    int call_task_list_flg = 0;
    String cl_date = "";
    int list_ctgid = 0;
    int ad_disp_flg = 0;
    LinearLayout dialog_ad_ll_02;

    public void chg_month_next() {
    }

    public void chg_month_pre() {
    }
}
