package net.dalberen.calendar_01.calendar_01;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class file_ListAdapter extends ArrayAdapter<file_ListItem> {
    public file_ListAdapter(Context context, int resource, List<file_ListItem> objects) {
        super(context, resource, objects);
    }
}
