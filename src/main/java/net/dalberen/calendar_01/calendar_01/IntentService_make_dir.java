/*
 * Runs Service_make_dir as a foreground service through an IntentService_fg helper, and finishes
 * starts in one of two ways. A start that leaves make_dir_flg at any value but 1 is passed to
 * fg.done at once. With make_dir_flg 1, its intent is queued in scan_wait and finished only when a
 * later make_dir call creates the img folder under make_dir_path.
 */
package net.dalberen.calendar_01.calendar_01;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

// Service_make_dir as a foreground service (started with startForegroundService on API 26 and up)
public class IntentService_make_dir extends Service_make_dir {

    IntentService_fg fg = new IntentService_fg(this);
    // starts whose new save root still waits for the scan that makes its subfolders
    final List<Intent> scan_wait = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        fg.call_startForeground();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        fg.start(intent, startId);
        int rt = super.onStartCommand(intent, flags, startId);
        if (make_dir_flg == 1) {
            // make_dir also takes from scan_wait, so both sides lock it.
            synchronized (scan_wait) {
                scan_wait.add(intent);
            }
        } else {
            fg.done(intent);
        }
        return rt;
    }

    // The img folder is the last one made; once it is there, a start waiting for it is done.
    @Override
    public int make_dir(String path) {
        int rt = super.make_dir(path);
        if (path != null && path.equals(make_dir_path + "/" + CNV_IMG_DIR)) {
            Intent intent = null;
            synchronized (scan_wait) {
                if (!scan_wait.isEmpty()) {
                    // Oldest first: one img folder finishes one waiting start.
                    intent = scan_wait.remove(0);
                }
            }
            if (intent != null) {
                fg.done(intent);
            }
        }
        return rt;
    }
}
