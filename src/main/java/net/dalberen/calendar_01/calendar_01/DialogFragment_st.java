package net.dalberen.calendar_01.calendar_01;

import androidx.fragment.app.DialogFragment;

public class DialogFragment_st extends DialogFragment {
}
