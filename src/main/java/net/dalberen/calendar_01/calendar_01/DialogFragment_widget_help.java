package net.dalberen.calendar_01.calendar_01;

import androidx.fragment.app.DialogFragment;

public class DialogFragment_widget_help extends DialogFragment {
}
