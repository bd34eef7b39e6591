/*
 * Drives a text view as a resend countdown: start disables it and runs a CountDownTimer that ticks
 * each second. reset re-enables the view, restores the resend text and clears mRunning. It runs
 * both on natural finish and on cancel, so isRunning is true only between start and either end.
 */
package com.alvalin.tws.phoneside.plugin.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.alvalin.tws.phoneside.plugin.login.R;

/**
 * Resend countdown on a TextView: while running the view is disabled and shows the seconds left;
 * at the end (or on cancel) it is enabled again with the resend text.
 */
public class CountDownTimerUtils {
    private final TextView mTextView;
    private final CountDownTimer mTimer;
    private boolean mRunning = false;

    public CountDownTimerUtils(TextView textView, long millisInFuture) {
        mTextView = textView;
        mTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the view never shows 0 while time remains: 59,400 ms left gives
                // (59400 + 999) / 1000 = 60, and 58,001 ms gives 59.
                int seconds = (int) ((millisUntilFinished + 999) / 1000);
                mTextView.setText(mTextView.getContext().getString(R.string.login_msg_resend_code_time_txt, seconds));
            }

            @Override
            public void onFinish() {
                reset();
            }
        };
    }

    /**
     * The flag and the disabled state are set before the timer starts, so the first tick already
     * finds the view locked.
     */
    public void start() {
        mRunning = true;
        mTextView.setEnabled(false);
        mTimer.start();
    }

    public void cancel() {
        // cancel also resets, so it restores the view even if the timer was never started.
        mTimer.cancel();
        reset();
    }

    public boolean isRunning() {
        return mRunning;
    }

    private void reset() {
        mRunning = false;
        mTextView.setEnabled(true);
        mTextView.setText(R.string.login_msg_resend_code_txt);
    }
}
