package net.dalberen.calendar_01.calendar_01;

import androidx.fragment.app.Fragment;

public class Fragment_about extends Fragment {
}
