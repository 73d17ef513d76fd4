/*
 * Wraps one String so it can travel as a Parcelable: writeToParcel writes that string, and CREATOR
 * rebuilds the object through the Parcel constructor, which must read the fields in the same order
 * they were written.
 */
package net.dalberen.calendar_01.calendar_01;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one piece of note text in an Intent extra (bitmap_str_01..03).
 */
public class set_bitmap_file_obj implements Parcelable {
    String mString;

    public set_bitmap_file_obj(String str) {
        mString = str;
    }

    protected set_bitmap_file_obj(Parcel in) {
        mString = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mString);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public static final Creator<set_bitmap_file_obj> CREATOR = new Creator<set_bitmap_file_obj>() {
        @Override
        public set_bitmap_file_obj createFromParcel(Parcel in) {
            return new set_bitmap_file_obj(in);
        }

        @Override
        public set_bitmap_file_obj[] newArray(int size) {
            return new set_bitmap_file_obj[size];
        }
    };
}
