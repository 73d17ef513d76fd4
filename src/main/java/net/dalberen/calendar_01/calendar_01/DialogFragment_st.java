/*
 * Start dialog; its only code sets layout_id, and everything else comes from DialogFragment_help.
 */
package net.dalberen.calendar_01.calendar_01;

/**
 * 開始ダイアログ: shown on the first start (MainActivity.st_flg) through
 * MainActivity.call_menu_st; a short welcome and where the settings are.
 */
public class DialogFragment_st extends DialogFragment_help {
    public DialogFragment_st() {
        layout_id = R.layout.dialogfragment_st;
    }
}
