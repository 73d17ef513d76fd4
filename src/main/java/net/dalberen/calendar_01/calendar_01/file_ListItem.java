/*
 * Holds an icon bitmap and a file name that never change after construction, and file_ListAdapter
 * reads them through the two getters.
 */
package net.dalberen.calendar_01.calendar_01;

import android.graphics.Bitmap;

// One row of a file list (DialogFragment_menu03_03): an icon and the file name
public class file_ListItem {
    private Bitmap mIcon;
    private String mTitle;

    public file_ListItem(Bitmap icon, String title) {
        mIcon = icon;
        mTitle = title;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }
}
