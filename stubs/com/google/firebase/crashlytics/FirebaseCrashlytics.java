// Stand-in for the crash-reporting client (not served here; it needs the maker's project keys).
// MainActivity only takes the instance; nothing is collected or sent.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }
}
