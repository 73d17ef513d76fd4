/*
 * Keeps one paid-option array in memory for as long as the application object lives; the getter
 * returns the same array the setter last received.
 */
package net.dalberen.calendar_01.calendar_01;

import android.app.Application;

/**
 * Application object. Caches the paid-option array for set_paid_option; it stays null until
 * set_paid_option.set_option stores one.
 */
public class Application_main extends Application {
    private String[] paid_option_ary = null;

    public void set_paid_option_ary(String[] ary) {
        paid_option_ary = ary;
    }

    public String[] get_paid_option_ary() {
        return paid_option_ary;
    }
}
