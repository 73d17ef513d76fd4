/*
 * Binds file_ListItem rows into a list view: the constructor keeps the row layout id, and getView
 * inflates that layout only when no recycled view is offered, then sets the icon and the title
 * from the item at that position.
 */
package net.dalberen.calendar_01.calendar_01;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

// File list rows: the icon and the file name of each file_ListItem in the given row layout
public class file_ListAdapter extends ArrayAdapter<file_ListItem> {

    private final int resource;

    public file_ListAdapter(Context context, int resource, List<file_ListItem> objects) {
        super(context, resource, objects);
        // Kept so getView can inflate the same layout that was given to the superclass.
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The layout must contain file_list_icon and file_list_title, or the casts below fail
            // on null; both are set on every call, so a recycled row keeps nothing of its old
            // item.
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        file_ListItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.file_list_icon)).setImageBitmap(item.getIcon());
        ((TextView) view.findViewById(R.id.file_list_title)).setText(item.getTitle());
        return view;
    }
}
