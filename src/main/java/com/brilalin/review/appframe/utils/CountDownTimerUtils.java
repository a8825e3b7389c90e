/*
 * Shared countdown configured through chained setters. start() cancels any running timer and
 * creates a new CountDownTimer from the current settings, so at most one runs at a time through
 * this helper.
 */
package com.brilalin.review.appframe.utils;

import android.os.CountDownTimer;

/**
 * 倒计时工具，链式设置后start；同一时间只保留一个计时器
 */
public class CountDownTimerUtils {

    /**
     * Created lazily on the first getCountDownTimer call; settings and delegates persist across
     * starts until they are replaced.
     */
    private static CountDownTimerUtils instance;

    private long millisInFuture;
    private long countDownInterval;
    private TickDelegate tickDelegate;
    private FinishDelegate finishDelegate;
    private CountDownTimer timer;

    public static CountDownTimerUtils getCountDownTimer() {
        if (instance == null) {
            instance = new CountDownTimerUtils();
        }
        return instance;
    }

    public CountDownTimerUtils setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
        return this;
    }

    public CountDownTimerUtils setCountDownInterval(long countDownInterval) {
        this.countDownInterval = countDownInterval;
        return this;
    }

    public CountDownTimerUtils setTickDelegate(TickDelegate tickDelegate) {
        this.tickDelegate = tickDelegate;
        return this;
    }

    public CountDownTimerUtils setFinishDelegate(FinishDelegate finishDelegate) {
        this.finishDelegate = finishDelegate;
        return this;
    }

    public void start() {
        cancel();
        // With 60000 ms and a 1000 ms interval, onTick receives roughly 60000, 59000 and so on
        // toward 0, then onFinish fires.
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (tickDelegate != null) {
                    tickDelegate.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (finishDelegate != null) {
                    finishDelegate.onFinish();
                }
            }
        };
        timer.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field makes repeated cancel calls do nothing.
            timer = null;
        }
    }

    public interface TickDelegate {
        void onTick(long millisUntilFinished);
    }

    public interface FinishDelegate {
        void onFinish();
    }
}
