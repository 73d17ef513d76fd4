/*
 * Estimates whether a soft keyboard is showing. The constructor records the process names of all
 * installed input methods. isKeyboardShow reports true when a running service in one of those
 * processes has more than one client bound. setKeyboards must be called again to include input
 * methods installed after construction.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.ActivityManager;
import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SoftkeyboardMonitor {
    private InputMethodManager mInputMethodManager;
    private ActivityManager mActivityManager;
    /**
     * Process names of installed input methods; a set, so methods sharing a process count once.
     */
    private Set<String> mKeyboards = new HashSet<String>();

    public SoftkeyboardMonitor(Context context) {
        this.mInputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        this.setKeyboards();
    }

    public void setKeyboards() {
        // Clearing first makes each call replace the set rather than add to it.
        this.mKeyboards.clear();
        for (InputMethodInfo imi : this.mInputMethodManager.getInputMethodList()) {
            this.mKeyboards.add(imi.getServiceInfo().processName);
        }
    }

    public boolean isKeyboardShow() {
        List<ActivityManager.RunningServiceInfo> serviceInfos = this.mActivityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceInfos == null) {
            // A null service list is treated as no keyboard showing.
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : serviceInfos) {
            // The check needs more than one client; a single bound client does not count as
            // showing.
            if (this.mKeyboards.contains(info.process) && info.clientCount > 1) {
                return true;
            }
        }
        return false;
    }
}
