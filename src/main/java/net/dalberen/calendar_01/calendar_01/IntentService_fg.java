/*
 * Keeps a file service in the foreground while its starts are at work, and stops the service when
 * the last one is done. Each start calls startForeground again and adds its intent to a pending
 * set. done removes the intent and stops the service only when the set is empty. Both methods are
 * synchronized on this object, so the set and the last start id change together even when starts
 * and completions come from different threads.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Foreground duty shared by the IntentService_* file services, which MainActivity starts with
 * startForegroundService on API 26 and up. Each of them extends its Service_* twin and hands the
 * twin's stopService(intent) here: one start is then done, and the service stops itself only when
 * no other start is still at work.
 */
class IntentService_fg {

    private final Service service;
    /**
     * Compares by identity rather than Intent.equals, so equal-looking intents from separate
     * starts are tracked apart; adding the same object twice still counts once.
     */
    private final Set<Intent> pending = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
    /**
     * Only the newest start id is kept; it is the id passed to stopSelfResult.
     */
    private int last_start_id = 0;

    IntentService_fg(Service service) {
        this.service = service;
    }

    public void call_startForeground() {
        NotificationHelper notification_helper = new NotificationHelper(service.getApplicationContext());
        Notification.Builder builder = notification_helper.getNotification();
        builder.setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(service.getString(R.string.app_svc_title))
                .setContentText(service.getString(R.string.app_svc_con));
        // The same id each time, so repeated calls update the one foreground notification instead
        // of adding another.
        service.startForeground(1, builder.build());
    }

    /** Each start calls startForeground again and counts as pending until done. */
    synchronized void start(Intent intent, int startId) {
        call_startForeground();
        pending.add(intent);
        last_start_id = startId;
    }

    /** The work of this start is done; the service stops when nothing else is pending. */
    synchronized boolean done(Intent intent) {
        // Returns false without stopping when the intent was not pending, for example when it is
        // reported done twice, or when other starts remain.
        if (!pending.remove(intent) || !pending.isEmpty()) {
            return false;
        }
        // stopSelfResult stops the service only if last_start_id is still its most recent start,
        // so a start that arrives in between keeps it running.
        return service.stopSelfResult(last_start_id);
    }
}
