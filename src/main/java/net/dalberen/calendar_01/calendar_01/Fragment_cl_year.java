package net.dalberen.calendar_01.calendar_01;

import androidx.fragment.app.Fragment;

public class Fragment_cl_year extends Fragment {
}
