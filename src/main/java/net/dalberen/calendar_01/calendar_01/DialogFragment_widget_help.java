/*
 * Widget help dialog; its only code sets layout_id in the constructor, and everything else is
 * inherited from DialogFragment_help.
 */
package net.dalberen.calendar_01.calendar_01;

/**
 * ウィジェットのヘルプダイアログ: the four home-screen widgets (task list, calendar list,
 * month calendar, large month calendar). Opened by MainActivity.call_menu_widget_help.
 */
public class DialogFragment_widget_help extends DialogFragment_help {
    public DialogFragment_widget_help() {
        layout_id = R.layout.dialogfragment_widget_help;
    }
}
