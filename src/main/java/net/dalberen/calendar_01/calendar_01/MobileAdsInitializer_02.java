/*
 * Runs the ads SDK initialisation on an AsyncTask background thread and blocks on a latch until
 * the SDK's completion callback arrives or the time limit runs out; the elapsed whole seconds then
 * go to the listener on the UI thread.
 */
package net.dalberen.calendar_01.calendar_01;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Initialises the ads SDK in the background and reports, on the UI thread, how many seconds
 * that took. The listener is not called when the SDK does not answer within the wait limit.
 */
public class MobileAdsInitializer_02 extends AsyncTask<Integer, Void, Integer> {

    public interface Listener {
        void onSuccess(int elapsedSec);
    }

    private static final int WAIT_LIMIT_SEC = 30;

    private final Context mContext;
    private Listener mListener;

    public MobileAdsInitializer_02(Context context) {
        mContext = context;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        long start = System.currentTimeMillis();
        // The completion callback counts this latch down, which releases the await below.
        final CountDownLatch latch = new CountDownLatch(1);
        MobileAds.initialize(mContext, new MobileAds.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete() {
                latch.countDown();
            }
        });
        try {
            if (!latch.await(WAIT_LIMIT_SEC, TimeUnit.SECONDS)) {
                // -1 marks a timeout or an interruption; onPostExecute skips negative values.
                return -1;
            }
        } catch (InterruptedException e) {
            return -1;
        }
        // Whole seconds, truncated: 2999 ms gives 2.
        return (int) ((System.currentTimeMillis() - start) / 1000);
    }

    @Override
    protected void onPostExecute(Integer elapsedSec) {
        // A run under one second gives 0 and still reaches the listener; mListener is read only
        // here, so setListener may come at any time before completion.
        if (elapsedSec >= 0 && mListener != null) {
            mListener.onSuccess(elapsedSec);
        }
    }
}
