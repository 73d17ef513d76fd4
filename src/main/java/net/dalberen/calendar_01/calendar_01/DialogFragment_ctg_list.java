package net.dalberen.calendar_01.calendar_01;

import androidx.fragment.app.DialogFragment;

public class DialogFragment_ctg_list extends DialogFragment {
    int ctg_mode_flg = 0;
    String file_nm = "";
    int tid = 0;
    int color_flg = 0;
    String[][] set_ctg_ary;
}
