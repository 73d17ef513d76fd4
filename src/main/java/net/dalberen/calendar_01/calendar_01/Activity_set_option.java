package net.dalberen.calendar_01.calendar_01;

import android.app.Activity;

public class Activity_set_option extends Activity {
}
